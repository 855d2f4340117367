/*
 * Shows the pending friend requests of the user whose id arrives in the USER_ID argument.
 * onCreateView reads that id, creates the CommonActivity helper field and calls loadAllFriends.
 * loadAllFriends fetches the requests through UserServices on a background thread, then posts to
 * the UI thread either the empty-state text or a FriendsRequestAdapter bound to the RecyclerView.
 * getFriendList reads the ca field set in onCreateView, so that field must be assigned before the
 * load starts.
 */
package com.taldadex.hamro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.adapters.FriendsRequestAdapter;
import com.taldadex.hamro.data.model.Friend;
import com.taldadex.hamro.services.UserServices;

import java.util.List;

public class FriendRequestsFragment extends BaseFragment {    
    String userId;
    TextView txtFriendsEmpty;
    FriendsRequestAdapter friendsAdapter;
    RecyclerView friendsView;
    CommonActivity ca;

    /**
     * The user id goes into the arguments Bundle, where onCreateView reads it back, so a recreated
     * fragment keeps it.
     */
    public static FriendRequestsFragment newInstance(String userID) {
        FriendRequestsFragment fragment = new FriendRequestsFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userID);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  mActivity.getLayoutInflater().inflate(R.layout.fragment_friend_requests, container, false);

        userId = getArguments().getString("USER_ID");
        
        txtFriendsEmpty = view.findViewById(R.id.txtFriendRequestsEmpty);
        ca = new CommonActivity(getContext());
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
        }
        loadAllFriends(view);
        return view;
    }

    private void loadAllFriends(final View view) {
        // This local helper is used only for the connectivity check here; getFriendList reads the
        // field assigned in onCreateView instead.
        final CommonActivity ca = new CommonActivity(mActivity.getBaseContext());
        friendsView = view.findViewById(R.id.friends_requests_list_view);
        friendsView.setLayoutManager(new LinearLayoutManager(mActivity.getBaseContext()));

        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
        }

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the view changes below are posted back with
                // runOnUiThread because views may only be touched on the main thread.
                final List<Friend> friends = getFriendList(userId);
                // If mActivity is null by the time the request returns, the result is dropped and
                // the views stay as they are.
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtFriendsEmpty.setVisibility(View.GONE);
                            if (friends == null || friends.size() == 0) {
                                txtFriendsEmpty.setVisibility(View.VISIBLE);
                                friendsView.setVisibility(View.GONE);
                            } else {
                                // create an Object for Adapter
                                friendsAdapter = new FriendsRequestAdapter(mActivity, friends);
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
     * Turns an empty list into null, so the UI branch sees one value for both a null and an empty
     * result.
     */
    private List<Friend> getFriendList(String userId){
        UserServices userServices = new UserServices();
        final List<Friend> friends = userServices.loadAllFriendsRequests(userId, ca);
        if (friends != null && friends.size() != 0){
            return friends;
        } else {
            return null;
        }
    }
}
