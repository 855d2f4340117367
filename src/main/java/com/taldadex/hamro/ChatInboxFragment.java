/*
 * Lists the chat rooms stored on the device and keeps the local user table in step with the
 * server. onCreateView calls loadAllRooms. That method starts a background thread asking
 * UserServices for updates to stored users and to chat and room partners not yet stored. It then
 * reads the rooms through getRooms, blocking until a single-thread executor returns them. An empty
 * result shows the empty text; otherwise a RoomAdapter is attached to the list.
 */
package com.taldadex.hamro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class ChatInboxFragment extends BaseFragment {
    public final static String className = "ChatInboxFragment";


    CommonActivity ca;
    RoomAdapter roomsAdapter;
    RecyclerView roomsView;
    ChatServices es;
    TextView txtRoomsEmpty;
    /**
     * Read from the USER_ID argument. The refresh thread parses it with Long.parseLong, so it must
     * be numeric.
     */
    String userId;

    public static ChatInboxFragment newInstance(String userId) {
        ChatInboxFragment fragment = new ChatInboxFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("USER_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.fragment_chat_inbox, container, false);
        txtRoomsEmpty = v.findViewById(R.id.txtChatInboxEmpty);
        ca = new CommonActivity(getContext());
        roomsView = v.findViewById(R.id.lsvChatInbox);
        es = new ChatServices();
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(getActivity());
        }
        Hamro.currentFragment = this;
        loadAllRooms(userId);
        return v;
    }


    public void loadAllRooms(String userId) {

        try {
            // Refresh the locally stored users (known users plus chat and room partners) in the background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserDao userDao = Hamro.getDbConnection().userDao();
                    ChatsDao chatsDao = Hamro.getDbConnection().chatsDao();
                    List<User> u = userDao.getAll();
                    List<Long> chatUsers = chatsDao.loadChatUsers(Long.parseLong(userId));
                    List<Long> roomUsers = chatsDao.loadRoomUsers(Long.parseLong(userId));
                    // Nothing is refreshed when no user is stored locally, even if chats or rooms
                    // name partners.
                    if (u.size() > 0) {
                        // uIds and lstChanges run in parallel: index i holds a user id and that
                        // user's last known change, or null for a partner not stored yet. For
                        // example, with stored users 5 and 7 and chat partners 7 and 9, uIds
                        // becomes 5, 7, 9 and lstChanges becomes T5, T7, null.
                        List<String> uIds = new ArrayList<>();
                        List<String> lstChanges = new ArrayList<>();
                        for (int i = 0; i < u.size(); i++) {
                            uIds.add(u.get(i).getUserId().toString());
                            lstChanges.add(u.get(i).getLastChange().toString());
                        }

                        for (int i = 0; i < chatUsers.size(); i++) {
                            // Ids are compared as text, so a partner listed by both chats and
                            // rooms is added once.
                            if (!uIds.contains(String.valueOf(chatUsers.get(i)))) {
                                uIds.add(chatUsers.get(i).toString());
                                lstChanges.add(null);
                            }
                        }
                        for (int i = 0; i < roomUsers.size(); i++) {
                            if (!uIds.contains(String.valueOf(roomUsers.get(i)))) {
                                uIds.add(roomUsers.get(i).toString());
                                lstChanges.add(null);
                            }
                        }
                        UserServices us = new UserServices();
                        List<User> users = us.loadUsers(uIds, lstChanges, ca);
                        if (users != null && users.size() > 0) {
                            // Each returned user is stamped with the current time as its last
                            // change, then inserted when its id is new locally and updated
                            // otherwise.
                            for (User _u : users) {
                                _u.setLastChange(DateUtils.getNow());
                                if (userDao.loadUserById(Integer.parseInt(_u.userId.toString())) == null) {
                                    userDao.insertUser(_u);
                                } else {
                                    userDao.updateUser(_u);
                                }
                            }
                        }
                    }
                }
            }).start();


            List<UserRoom> rooms;

            // getRooms blocks this call, which runs on the UI thread from onCreateView, until the
            // query finishes.
            rooms = getRooms(userId);

            if (rooms == null || rooms.size() == 0) {
                txtRoomsEmpty.setVisibility(View.VISIBLE);
                roomsView.setVisibility(View.GONE);
                return;
            } else {
                // The adapter is attached here and again in the block below. runOnUiThread runs
                // that block at once, because this code already runs on the UI thread.
                roomsAdapter = new RoomAdapter(getContext(), rooms, getActivity().getSupportFragmentManager());
                roomsView.setLayoutManager(new LinearLayoutManager(mActivity.getBaseContext()));
                roomsView.setAdapter(roomsAdapter);
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            roomsAdapter.rooms = rooms;
                            roomsAdapter.notifyDataSetChanged();
                            roomsView.setAdapter(roomsAdapter);
                            roomsView.setVisibility(View.VISIBLE);
                            txtRoomsEmpty.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception ex) {
                    System.out.print("Error in loading rooms");
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs getAllUserRooms on a single-thread executor and waits for it, so the caller blocks. The
     * one-element array lets the callable hand the list back even though it returns null for an
     * empty result, so the caller can receive an empty list as well as null. The userId argument
     * is not used by the query. Interruption or a query failure returns null, and the executor is
     * shut down in every case.
     */
    private List<UserRoom> getRooms(String userId) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            List<UserRoom>[] rooms = new List[]{new ArrayList<>()};
            Future<List<UserRoom>> future = service.submit(new Callable<List<UserRoom>>() {
                @Override
                public List<UserRoom> call() throws Exception {
                    ChatsDao chatDao = Hamro.getDbConnection().chatsDao();
                    rooms[0] = chatDao.getAllUserRooms();
                    if (rooms[0] == null || rooms[0].size() == 0) {
                        return null;
                    }
                    return rooms[0];
                }
            });
            // Wait for the database query; the loaded list is taken from rooms[0]
            future.get();
            return rooms[0];
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            service.shutdown();
        }
        return null;
    }


}
