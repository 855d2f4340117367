/*
 * Builds the inbox screen as a tab strip linked to a two-page ViewPager2. newInstance stores the
 * user id in the fragment arguments, and onCreate reads it back. onCreateView then passes the id
 * to InboxPagerAdapter, which supplies both the pages and the tab titles. The mediator keeps tab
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
import com.taldadex.hamro.adapters.InboxPagerAdapter;
import com.taldadex.hamro.utils.TaldadexLifeCycleObserver;

/**
 * The user's conversations and event invitations, as two tabs.
 */
public class InboxFragment extends BaseFragment {
    /**
     * Filled from the arguments in onCreate, before onCreateView uses it to build the adapter.
     */
    String userId;
    TabLayout tabs;
    ViewPager2 viewPager;
    InboxPagerAdapter pagerAdapter;

    /**
     * Arguments are kept when the system recreates the fragment, so the id survives. Creating the
     * fragment any other way leaves getArguments() null in onCreate.
     */
    public static InboxFragment newInstance(String userId) {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString("USER_ID");
        // The observer is tied to this fragment's lifecycle, not to the view's.
        getLifecycle().addObserver(new TaldadexLifeCycleObserver());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_inbox, container, false);
        tabs = view.findViewById(R.id.tabsInbox);
        viewPager = view.findViewById(R.id.view_pager_inbox);
        // The last argument is the page count, and the adapter's titles are looked up for
        // positions 0 and 1.
        pagerAdapter = new InboxPagerAdapter(getChildFragmentManager(), getLifecycle(), userId, 2);
        viewPager.setAdapter(pagerAdapter);
        // attach() needs the adapter set first, because TabLayoutMediator refuses to attach to a
        // ViewPager2 without one. The tabs are built from the adapter's page titles.
        new TabLayoutMediator(tabs, viewPager,
                (tab, position) -> tab.setText(pagerAdapter.getPageTitle(position))
        ).attach();
        return view;
    }
}
