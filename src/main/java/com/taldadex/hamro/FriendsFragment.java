/*
 * Shows the friends list of the user passed in USER_ID. onCreateView reads the id and sets the
 * CommonActivity field, then loadAllFriends fetches through UserServices.loadAllFriends on a
 * worker thread. On the UI thread it either shows the empty-state text or binds a FriendsAdapter,
 * which also receives the activity's support FragmentManager. The fetch reads the ca field, so
 * that field must be assigned before loadAllFriends runs.
 */
package com.taldadex.hamro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.adapters.FriendsAdapter;
import com.taldadex.hamro.data.model.Friend;
import com.taldadex.hamro.services.UserServices;

import java.util.List;

public class FriendsFragment extends BaseFragment {
    public static final String className = "FriendsFragment";
    String userId;
    TextView txtFriendsEmpty;
    FriendsAdapter friendsAdapter;
    RecyclerView friendsView;
    CommonActivity ca;

    /**
     * Passes the id through the arguments Bundle, which survives fragment recreation, instead of
     * through a constructor parameter.
     */
    public static FriendsFragment newInstance(String userID) {
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  mActivity.getLayoutInflater().inflate(R.layout.fragment_friends, container, false);

        userId = getArguments().getString("USER_ID");

        txtFriendsEmpty = view.findViewById(R.id.txtFriendsEmpty);
        ca = new CommonActivity(getContext());
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
        }
        loadAllFriends(view);
        return view;
    }

    private void loadAllFriends(final View view) {
        // This local helper only serves the connectivity check; getFriendList reads the field set
        // in onCreateView.
        final CommonActivity ca = new CommonActivity(mActivity.getBaseContext());
        friendsView = view.findViewById(R.id.friends_list_view);
        friendsView.setLayoutManager(new LinearLayoutManager(mActivity.getBaseContext()));

        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
        }

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on this worker thread, and the result reaches the views only
                // through runOnUiThread and only while mActivity is non-null.
                final List<Friend> friends = getFriendList(userId);
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The empty text is hidden first and shown again only when there is
                            // nothing to list; on an empty result the list view is hidden as well.
                            txtFriendsEmpty.setVisibility(View.GONE);
                            if (friends == null || friends.size() == 0) {
                                txtFriendsEmpty.setVisibility(View.VISIBLE);
                                friendsView.setVisibility(View.GONE);
                            } else {
                                // create an Object for Adapter
                                friendsAdapter = new FriendsAdapter(mActivity, mActivity.getSupportFragmentManager(), friends);
                                // set the adapter object to the Recyclerview
                                friendsView.setAdapter(friendsAdapter);
                            }

                        }
                    });
                }
            }
        });
        th.start();
    }

    /**
     * Returns null for both a null and an empty result, so the UI branch above handles them
     * together.
     */
    private List<Friend> getFriendList(String userId){
        UserServices userServices = new UserServices();
        final List<Friend> friends = userServices.loadAllFriends(userId, ca);
        if (friends != null && friends.size() != 0){
            return friends;
        } else {
            return null;
        }
    }
}
