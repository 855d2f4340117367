/*
 * Scans every user room in the local database on a worker thread for chats with the INVITATION
 * status and lists them with ChatAdapter. onCreateView reads USER_ID, starts the scan and returns
 * the view at once; the sorted list and the empty message are posted to the UI thread when the
 * scan ends.
 */
package com.taldadex.hamro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.adapters.ChatAdapter;
import com.taldadex.hamro.data.model.Chat;
import com.taldadex.hamro.data.model.ChatStatus;
import com.taldadex.hamro.data.model.ChatsDao;
import com.taldadex.hamro.data.model.UserRoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The event invitations received in the user's chat rooms, oldest first. Tapping one opens the
 * event.
 */
public class EventsInboxFragment extends BaseFragment {
    /**
     * Passed to ChatAdapter as the caller's name.
     */
    public final static String className = "EventsInboxFragment";

    String userId;
    RecyclerView invitationsView;
    TextView txtInvitationsEmpty;

    public static EventsInboxFragment newInstance(String userId) {
        EventsInboxFragment fragment = new EventsInboxFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.fragment_events_inbox, container, false);
        userId = getArguments().getString("USER_ID");
        invitationsView = v.findViewById(R.id.lsvEventsInbox);
        invitationsView.setLayoutManager(new LinearLayoutManager(getContext()));
        txtInvitationsEmpty = v.findViewById(R.id.txtEventsInboxEmpty);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatsDao chatsDao = Hamro.getDbConnection().chatsDao();
                List<Chat> invitations = new ArrayList<>();
                for (UserRoom room : chatsDao.getAllUserRooms()) {
                    for (Chat chat : chatsDao.loadAllChatsByRoom(room.getRoomId(), 50)) {
                        // Kept only when the status is INVITATION, which Hamro.processMessage
                        // gives to bodies shaped like *digits*text.
                        if (ChatStatus.INVITATION.getValue().equals(chat.getStatus())) {
                            invitations.add(chat);
                        }
                    }
                }
                // Ordered by Chat's natural ordering.
                Collections.sort(invitations);
                mActivity.runOnUiThread(() -> {
                    txtInvitationsEmpty.setVisibility(invitations.isEmpty() ? View.VISIBLE : View.GONE);
                    invitationsView.setAdapter(new ChatAdapter(mActivity, invitations, className, mActivity.getSupportFragmentManager()));
                });
            }
        }).start();
        return v;
    }
}
