/*
 * Builds the friends screen as a tab strip linked to a two-page ViewPager2. newInstance stores the
 * user id in the fragment arguments, and onCreateView reads it back before creating
 * FriendPagerAdapter, which supplies the pages and the tab titles. The mediator keeps tab
 * selection and page swipes in step.
 */
package com.taldadex.hamro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.taldadex.hamro.adapters.FriendPagerAdapter;

/**
 * The user's friends and received friend requests, as two tabs.
 */
public class MyFriendsFragment extends BaseFragment {
    String userId;
    TabLayout tabs;
    ViewPager2 viewPager;
    FriendPagerAdapter pagerAdapter;

    /**
     * The id travels in the arguments so that it survives fragment recreation. Creating the
     * fragment without this method leaves getArguments() null.
     */
    public static MyFriendsFragment newInstance(String userID) {
        MyFriendsFragment fragment = new MyFriendsFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_my_friends, container, false);
        // Read here, unlike InboxFragment, which reads the id in onCreate.
        userId = getArguments().getString("USER_ID");

        tabs = view.findViewById(R.id.tabsFriends);
        viewPager = view.findViewById(R.id.view_pager_friends);
        // Argument order differs from InboxPagerAdapter: the page count 2 comes before userId
        // here.
        pagerAdapter = new FriendPagerAdapter(getChildFragmentManager(), getLifecycle(), 2, userId);
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter, because the mediator refuses to attach to a ViewPager2 without
        // an adapter.
        new TabLayoutMediator(tabs, viewPager,
                (tab, position) -> tab.setText(pagerAdapter.getPageTitle(position))
        ).attach();

        return view;
    }
}
