/*
 * Lists the current user's pending friend requests. onCreate inflates the layout, and
 * loadAllFriendsRequests fetches the requests through UserServices with the id from
 * CommonActivity, binds them to a FriendsRequestAdapter and hides the empty-state text when any
 * exist. Back navigation opens ProfileActivity for the same user, preceded by DashboardActivity
 * when the activity was started with a NOTIFY extra.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.adapters.FriendsRequestAdapter;
import com.taldadex.hamro.data.model.Friend;
import com.taldadex.hamro.services.UserServices;

import java.util.List;

public class FriendRequestsActivity extends AppCompatActivity {

    CommonActivity ca;
    RecyclerView friendsView;
    FriendsRequestAdapter friendsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_friend_requests);
        loadAllFriendsRequests();
    }

    private void loadAllFriendsRequests() {
        this.ca = new CommonActivity(getBaseContext());
        this.friendsView = findViewById(R.id.friends_requests_list_view);
        this.friendsView.setLayoutManager(new LinearLayoutManager(this));
        // The connectivity check runs first, but the fetch below runs whether or not access was
        // found.
        if(!ca.hasInternetAccess())
            ca.checkInternetConnection(this);
        final List<Friend> f = this.getFriendList(this.ca.getUserId_2());

        // With no requests, the empty-state text stays visible and no adapter is set.
        if(f != null && f.size() != 0)
        {
            TextView view = findViewById(R.id.txtFriendRequestsEmpty);
            view.setVisibility(View.GONE);
            // A row tap is handled by FriendsRequestAdapter.
            friendsAdapter = new FriendsRequestAdapter(this, f);
            this.friendsView.setAdapter(friendsAdapter);
            try{
                // onCreate runs on the UI thread, so this runnable executes at once; it rebinds
                // the same list and scrolls to the top.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        friendsAdapter.friends = f;
                        friendsAdapter.notifyDataSetChanged();
                        friendsView.scrollToPosition(0);
                    }
                });
            }
            catch (Exception ex){
                System.out.print("Error in loading friends");
                ex.printStackTrace();
            }
        }
    }

    private List<Friend> getFriendList(String id) {
        List<Friend> f = new UserServices().loadAllFriendsRequests(id,this.ca);
        // An empty result is turned into null, so the caller's single null check covers both
        // cases.
        return f != null && f.size() != 0 ? f : null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // DashboardActivity is started before ProfileActivity, so the profile opens on top of it.
        if(getIntent().getExtras() != null && getIntent().getExtras().get("NOTIFY") != null)
        {
            startActivity(new Intent(this,DashboardActivity.class));
        }
        Intent profile = new Intent(this,ProfileActivity.class);
        profile.putExtra("USER_ID",ca.getUserId_2());
        startActivity(profile);
        finish();
    }
}
