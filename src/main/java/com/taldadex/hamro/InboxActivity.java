/*
 * Shows the device's stored chat rooms in a list and, at the same time, refreshes the locally
 * stored users from the server. onCreate reads the current user id and prompts when there is no
 * internet access. It then calls loadAllRooms, which starts a background thread for the user sync
 * and reads the rooms through getRooms. getRooms makes the calling thread wait until a
 * single-thread executor finishes the room query, so the list is filled before onCreate returns.
 * The empty text stays visible unless at least one room comes back, and pressing back opens the
 * dashboard and closes this screen.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.adapters.RoomAdapter;
import com.taldadex.hamro.data.model.ChatsDao;
import com.taldadex.hamro.data.model.User;
import com.taldadex.hamro.data.model.UserDao;
import com.taldadex.hamro.data.model.UserRoom;
import com.taldadex.hamro.services.ChatServices;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class InboxActivity extends AppCompatActivity {

    CommonActivity ca;
    ChatServices es;
    RoomAdapter roomsAdapter;
    String eventId;

    RecyclerView roomsView;
    TextView txtRoomsEmpty;
    LinearLayout sepInbox;

    String  userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        txtRoomsEmpty = findViewById(R.id.txtInboxEmpty);

        // CommonActivity supplies the connectivity checks and the stored user id, and the user
        // sync below also passes it to loadUsers.
        ca = new CommonActivity(getBaseContext());
        userId= ca.getUserId_2();
        es = new ChatServices();

        // Without access the user is prompted, but loading still goes ahead, because the rooms are
        // read through the DAO rather than a network call.
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(InboxActivity.this);
        }
        loadAllRooms(userId);
    }


    private void loadAllRooms(final String userId) {

        // Refresh locally cached users from the server in the background
        new Thread(new Runnable() {
            public void run() {
                final UserDao userDao = Hamro.getDbConnection().userDao();

                List<User> olduserList = userDao.getAll();
                // Only users already stored are refreshed, so with an empty table no request is
                // made.
                if (olduserList.size() > 0){
                    // The two lists stay index-aligned: entry i of each describes the same stored
                    // user, so the server receives each id paired with its last-change string.
                    List<String> userIdList = new ArrayList<String>();
                    List<String> userIdDateList = new ArrayList<String>();
                    for (int i = 0 ; i < olduserList.size() ; i++){
                        userIdList.add(olduserList.get(i).getUserId().toString());
                        userIdDateList.add(olduserList.get(i).getLastChange().toString());
                    }

                    List<User> users = new UserServices().loadUsers(userIdList,userIdDateList,ca);
                    if (users != null && users.size() > 0){

                        for (User user : users) {
                            // The stamp is set to now before saving, so the next refresh sends
                            // this sync time for the user.
                            user.setLastChange(DateUtils.getNow());
                            // The id must be numeric text for parseInt. A null result means there
                            // is no stored row, so the user is inserted; otherwise the row is
                            // updated.
                            Integer userFromDb = userDao.loadUserById(Integer.parseInt(user.userId.toString()));
                            if (userFromDb == null){
                                userDao.insertUser(user);
                            }else{
                                userDao.updateUser(user);
                            }
                        }
                    }
                }
            }
        }).start();

        // This runs on the UI thread and waits for the query to finish before the list is built.
        final List<UserRoom> rooms = getRooms(userId);

        // A null or empty result leaves txtRoomsEmpty visible and creates no adapter.
        if (rooms != null && rooms.size() != 0) {

            roomsAdapter = new RoomAdapter(getBaseContext(), rooms,getSupportFragmentManager());
            roomsView = findViewById(R.id.lsvInbox);
            roomsView.setLayoutManager(new LinearLayoutManager(this));
            roomsView.setAdapter(roomsAdapter);
            // A row tap is handled by RoomAdapter.
            txtRoomsEmpty.setVisibility(View.GONE);

            try {
                // Once the UI thread runs this, it sets the same list again, refreshes the adapter
                // and scrolls to the top row.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        roomsAdapter.rooms = rooms;
                        roomsAdapter.notifyDataSetChanged();

                        roomsView.scrollToPosition(0);
                    }
                });
            }catch (Exception ex){
                System.out.print("Error in loading rooms");
                ex.printStackTrace();
            }
        }
    }

    private List<UserRoom> getRooms(String userId){

        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A one-element array lets the callable store its result where this method can read it
        // after the future completes.
        final List<UserRoom>[] rooms = new List[]{new ArrayList<UserRoom>()};
        Future future = executor.submit(new Callable() {
            @Override
            public List<UserRoom> call() throws Exception {

                final ChatsDao chatDao = Hamro.getDbConnection().chatsDao();
                // The caller ignores the callable's return value and reads rooms[0] instead, so an
                // empty list from the DAO is returned as an empty list, not as null.
                rooms[0] = chatDao.getAllUserRooms();
                if (rooms[0] != null && rooms[0].size() != 0) {
                    return rooms[0];
                }
                return null;
            }
        });
        try {
            // Blocks until the query completes. If the query fails or the wait is interrupted, the
            // method returns null.
            future.get();
            return rooms[0];
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // After the default handling, the dashboard is started explicitly and this activity is
        // finished.
        super.onBackPressed();

        startActivity(new Intent(this, DashboardActivity.class));
        this.finish();
    }
}
