package com.taldadex.hamro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taldadex.hamro.adapters.FriendsRequestAdapter;
import com.taldadex.hamro.data.model.Friend;
import com.taldadex.hamro.data.model.FriendshipStatus;
import com.taldadex.hamro.services.UserServices;

import java.util.List;

/**
 * Shows incoming friend requests. Tapping a row opens that user's profile with the friendship id
 * and status.
 */
public class FriendRequestsActivity extends AppCompatActivity {

    CommonActivity ca;
    ListView friendsView;
    FriendsRequestAdapter friendsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_friend_requests);
        loadAllFriendsRequests();
    }

    private void loadAllFriendsRequests() {
        this.ca = new CommonActivity(getBaseContext());
        this.friendsView = (ListView) findViewById(R.id.friends_requests_list_view);
        // Failing the connectivity check only prompts the user; loading still goes ahead.
        if(!ca.hasInternetAccess())
            ca.checkInternetConnection(this);
        final List<Friend> f = this.getFriendList(this.ca.getUserId_2());

        // getFriendList turns an empty list into null, so nothing is set up when there are no
        // requests.
        if(f != null && f.size() != 0)
        {
            this.friendsView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            TextView view = findViewById(R.id.txtFriendRequestsEmpty);
            this.friendsView.setEmptyView(view);


            this.friendsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getBaseContext(), ProfileActivity.class);
                    TextView fid = (TextView) view.findViewById(R.id.txtFriendIdProfile);
                    TextView fsid = (TextView) view.findViewById(R.id.txtFriendshipIdProfile);
                    TextView status = (TextView) view.findViewById(R.id.txtFriendRequestStatusProfile);
                    intent.putExtra("USER_ID", fid.getText());
                    // The status text must be exactly a FriendshipStatus constant name, or valueOf
                    // throws IllegalArgumentException.
                    intent.putExtra("STATUS", FriendshipStatus.valueOf(status.getText().toString()).getValue());
                    intent.putExtra("FRIENDSHIP_ID", fsid.getText());
                    startActivity(intent);
                }
            });
            try{
                // The adapter's data is replaced and the list scrolled to the top on the UI
                // thread.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        friendsAdapter.friends = f;
                        friendsAdapter.notifyDataSetChanged();
                        friendsView.setSelection(0);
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
        // An empty result is normalised to null, so callers only need one check.
        return f != null && f.size() != 0 ? f : null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A NOTIFY extra means the screen was opened from a notification, so the dashboard is
        // started first. The profile is always started afterwards and ends up on top.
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
