/*
 * Lets the user pick friends and invite them to an event. onCreate reads the USER_ID and EVENT_ID
 * extras and calls loadAllFriends, which fetches the friend list for USER_ID on a worker thread
 * and installs a FriendsInvitationAdapter on the UI thread. The search field in the options menu
 * filters that adapter each time its text changes. inviteFriendsToEvent sends the adapter's
 * invited ids together with EVENT_ID to EventServices and then closes the screen.
 */
package com.taldadex.hamro;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.adapters.FriendsInvitationAdapter;
import com.taldadex.hamro.data.model.Friend;
import com.taldadex.hamro.services.EventServices;
import com.taldadex.hamro.services.UserServices;

import java.util.Iterator;
import java.util.List;

public class InviteFriendsToEventActivity extends AppCompatActivity {

    CommonActivity ca;
    List<Friend> friends;
    FriendsInvitationAdapter friendsAdapter;
    RecyclerView lsvInviteFriendsToEvent;
    String userId;
    String eventId;
    MenuItem mSearch;
    SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends_to_event);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();

        // Both extras must be present, because toString on a missing value throws and the screen
        // cannot open without them.
        userId = getIntent().getExtras().get("USER_ID").toString();
        eventId = getIntent().getExtras().get("EVENT_ID").toString();

        lsvInviteFriendsToEvent = findViewById(R.id.lsvInviteFriendsToEvent);
        // The layout manager is set here, and the adapter is attached later by loadAllFriends.
        lsvInviteFriendsToEvent.setLayoutManager(new LinearLayoutManager(this));

        ca = new CommonActivity(getBaseContext());
        loadAllFriends(lsvInviteFriendsToEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The Up arrow only finishes this activity, returning to the screen that started it.
            case android.R.id.home: {
                this.finish();
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }
    }

    private void loadAllFriends(View fragmentView){
        // Offline, the user is prompted and no adapter is ever set, so the list stays empty.
        if (!ca.hasInternetAccess()){
            ca.checkInternetConnection(InviteFriendsToEventActivity.this);
            return;
        }


        // The request runs on a worker thread; the list is shown on the UI thread.
        new Thread(() -> {
            friends = getFriendList(userId);
            runOnUiThread(() -> {
        try{
            // A null or empty result leaves friendsAdapter null, which the invite and search
            // handlers both tolerate.
            if (friends != null && friends.size() > 0){
               friendsAdapter = new FriendsInvitationAdapter(getBaseContext(), friends);
               lsvInviteFriendsToEvent.setAdapter(friendsAdapter);

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
            });
        }).start();

    }

    private List<Friend> getFriendList(String userId){

        UserServices userService = new UserServices();
        return userService.loadAllFriends(userId, ca);
    }


    public void inviteFriendsToEvent(View view) {
        // When offline, this returns without closing the screen, so the selection is kept for
        // another attempt.
        if (!ca.hasInternetAccess()){
            ca.checkInternetConnection(InviteFriendsToEventActivity.this);
            return;
        }

        EventServices es = new EventServices();
        String userIds = "";
        if(friendsAdapter != null){
            if(friendsAdapter.invited != null && friendsAdapter.invited.size() > 0){
                // Comma-separated list of invited user ids
                Iterator it = friendsAdapter.invited.iterator();
                while (it.hasNext()){
                    // Each id gets a trailing comma, so invited {5, 12} gives "5,12,". Every
                    // element must be a Long for the cast, and the order follows the iterator of
                    // invited.
                    userIds += ((Long) it.next()) + ",";
                }
                // Any single id already makes the string at least two characters long, for example
                // "5,", so this check passes whenever the set is non-empty.
                if(userIds.length() > 1){
                    // The inviter is taken from CommonActivity's stored id, not from the USER_ID
                    // extra.
                    es.joinEventList(ca.getUserId_2(), userIds, eventId, getBaseContext());
                }
            }
        }

        // The screen closes whether or not anyone was invited.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search_map, menu);

        mSearch = menu.findItem(R.id.appSearchBar);
        mSearchView = (SearchView) mSearch.getActionView();
        mSearchView.setQueryHint("Search");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String search) {
                searchFriends(search);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * If the friends have not loaded yet, friendsAdapter is null and the resulting exception is
     * caught and printed, so typing before the list arrives has no effect.
     */
    public void searchFriends(final String search) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    friendsAdapter.getFilter().filter(search);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

}
