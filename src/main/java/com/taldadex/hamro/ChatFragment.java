/*
 * Shows one chat conversation between the signed-in user and one partner, user2, and sends new
 * messages. onCreate reads the arguments from newInstance. onCreateView fills the toolbar with the
 * partner's name and avatar, either passed in or read from the local user table, and then resolves
 * the room: a known roomId loads its stored chats, and otherwise roomThread finds the room by the
 * two user ids or creates it both locally and through ChatServices. Sending a message first joins
 * roomThread, then stores the chat locally, redraws through setupAdapter and hands the chat to
 * ChatServices. The fields roomId, chats, userName, chatAvatar and newRoom are written on
 * background threads and read on the UI thread.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.adapters.ChatAdapter;
import com.taldadex.hamro.data.model.Chat;
import com.taldadex.hamro.data.model.ChatStatus;
import com.taldadex.hamro.data.model.ChatsDao;
import com.taldadex.hamro.data.model.MessageType;
import com.taldadex.hamro.data.model.Room;
import com.taldadex.hamro.data.model.RoomUser;
import com.taldadex.hamro.data.model.User;
import com.taldadex.hamro.data.model.UserDao;
import com.taldadex.hamro.services.ChatServices;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.CommonTools;
import com.taldadex.hamro.utils.DateUtils;
import com.taldadex.hamro.utils.TaldadexLifeCycleObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smackx.workgroup.MetaData;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class ChatFragment extends BaseFragment {
    public final static String className = "ChatFragment";

    /**
     * Built once per fragment instance; setupAdapter reuses it and only swaps in the current list.
     */
    ChatAdapter chatsAdapter;
    /**
     * Created in onCreate; it supplies the signed-in user id, the connectivity checks, fragment
     * navigation and the context passed to every service call.
     */
    CommonActivity ca;
    List<Chat> chats;
    RecyclerView chatsView;
    ChatServices es;
    UserServices us;
    TextView txtChatsEmpty;
    /**
     * The signed-in user's id, taken from ca in onCreate rather than from the USER_ID argument.
     */
    public String userId;
    public String user2;
    /**
     * Server id of the room as text. It is null or empty until the room is found or created, and
     * getChats overwrites it with the first loaded chat's room id.
     */
    public String roomId;
    TextInputLayout txtChat;
    String notified = null;
    /**
     * Avatar file name that setToolbar puts into the thumbnail path; the text "null" counts as no
     * avatar.
     */
    String chatAvatar;
    String userName;
    LinearLayout sepPersonalInbox;
    private Toolbar toolbar;
    ShapeableImageView imgAvatar;
    TextView txtChatUserName;

    /**
     * Set once this fragment has created the room, so the user's own later messages get status
     * NEW_ROOM instead of READ.
     */
    Boolean newRoom = false;
    /**
     * Set only when roomId was empty at view creation. The send handler joins it, so a message
     * waits until the room lookup or creation has finished.
     */
    Thread roomThread;


    /**
     * Logs Glide load failures. Both callbacks return false, so Glide carries on with its normal
     * handling, which on failure shows the error request set in setToolbar.
     */
    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            Log.d("RoomAdapter", "Glide: " + e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };


    /**
     * Packs the ids into the argument bundle. opts, when non-empty, is read as partner name and
     * then avatar, so it needs at least two entries. Those entries go into the same Bundle already
     * given to setArguments, so onCreate still sees them.
     */
    public static ChatFragment newInstance(String userId, String roomId, String user2, String notify, String... opts) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        args.putString("ROOM_ID", roomId);
        args.putString("USER2_ID", user2);
        args.putString("NOTIFY", notify);
        fragment.setArguments(args);
        if (opts != null && opts.length > 0) {
            args.putString("USER_NAME", opts[0]);
            args.putString("AVATAR", opts[1]);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ca = new CommonActivity(getContext());
        if (getArguments() != null) {
            roomId = CommonTools.ifEmpty(getArguments().getString("ROOM_ID"));
            user2 = CommonTools.ifEmpty(getArguments().getString("USER2_ID"));
            notified = CommonTools.ifEmpty(getArguments().getString("NOTIFY"));
            chatAvatar = CommonTools.ifEmpty(getArguments().getString("AVATAR"));
            userName = CommonTools.ifEmpty(getArguments().getString("USER_NAME"));
        }
        userId = ca.getUserId_2();
        chats = new ArrayList<Chat>();
        es = new ChatServices();
        us = new UserServices();
        getLifecycle().addObserver(new TaldadexLifeCycleObserver());
        // Without internet access only ca.checkInternetConnection is called; the code after it
        // runs either way.
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(getActivity());
        }
    }

    /**
     * Loads the room's chats through ChatsDao, passing 50 as the second argument, and sorts them
     * by Chat's own ordering. The chats field takes the raw result before the empty check, and
     * null is returned when nothing is stored. On success roomId is replaced by the first chat's
     * room id. Every caller here runs it on a background thread because it queries the database.
     */
    public List<Chat> getChats(String roomId) {
        chats = Hamro.getDbConnection().chatsDao().loadAllChatsByRoom(Long.valueOf(roomId), 50);
        if (chats == null || chats.size() == 0) {
            return null;
        }
        this.roomId = chats.get(0).getRoomId().toString();
        Collections.sort(chats);
        return chats;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.fragment_chat, container, false);
        chatsView = v.findViewById(R.id.lsvPersonalInbox);
        LinearLayoutManager newsLayoutManager = new LinearLayoutManager(getContext());
        newsLayoutManager.setReverseLayout(false);
        // With stackFromEnd the list fills from the bottom, so it opens showing its last items.
        newsLayoutManager.setStackFromEnd(true);
        newsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatsView.setLayoutManager(newsLayoutManager);
        txtChatsEmpty = v.findViewById(R.id.txtPersonalInboxEmpty);
        txtChatUserName = v.findViewById(R.id.txtChatUserName);
        imgAvatar = v.findViewById(R.id.imgChatUserAvatar);
        // Records this fragment in Hamro as the one on screen.
        Hamro.currentFragment = this;

        // A name and avatar passed in are shown at once. Otherwise, with a partner id, the partner
        // is read from the local user table off the UI thread, and the toolbar is filled on the UI
        // thread only if the partner is found. A non-numeric user2 makes parseInt throw, and that
        // is only logged.
        if (userName != null && chatAvatar != null) {
            setToolbar();
        } else if (user2 != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserDao userDao = Hamro.getDbConnection().userDao();
                    try {
                        User user = null;
                        user = userDao.findById(Integer.parseInt(user2));
                        if (user != null) {
                            userName = user.getFirstName();
                            chatAvatar = user.getAvatar();
                            getActivity().runOnUiThread(() -> setToolbar());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        txtChat = v.findViewById(R.id.laySendMessage);
        toolbar = v.findViewById(R.id.toolbarChat);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow opens InboxFragment for userId through ca.
                ca.openFragment(mActivity, InboxFragment.newInstance(userId), "Inbox");
            }
        });
        toolbar.inflateMenu(R.menu.menu_inbox);
        // Menu clicks are routed to onOptionsItemSelected, which handles the report item.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);

        ChatsDao chatDao = Hamro.getDbConnection().chatsDao();
        UserDao userDao = Hamro.getDbConnection().userDao();
        // An empty roomId means the room must be looked up by the pair of user ids. If found, its
        // chats load on a second thread.
        if (roomId == null || roomId.equals("")) {
            roomThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both ids go through Long.valueOf, so they must be numeric. A null or
                        // non-numeric user2 throws here, and the catch below only logs it.
                        Long id = chatDao.loadRoomByUsers(Long.valueOf(ca.getUserId_2()), Long.valueOf(user2));
                        if (id != null) {
                            roomId = id.toString();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        chats = getChats(roomId);
                                        if (chats == null || chats.size() == 0) {
                                            return;
                                        }
                                        // A room with no stored chats returns before setupAdapter,
                                        // so nothing is redrawn.
                                        setupAdapter();
                                    } catch (Exception ex) {
                                        System.out.print("Error in loading chats");
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            // No local room with this user yet: create it locally and on the server
                            Room room = new Room(0L, Long.valueOf(ca.getUserId_2()), Long.valueOf(user2), DateUtils.getNow(), DateUtils.getNow(), 0);
                            Long localRoomPk = chatDao.insertRoom(room);
                            // The server's room id replaces roomId; the local row, found by its
                            // local key, is then updated to carry that id and the partner's name
                            // and avatar, and both users become its members.
                            roomId = es.createRoom(Hamro.getDbConnection(), ca.getUserId_2(), user2, DateUtils.getNow().toString(), "0", ca);
                            User u = us.loadUserInfo(user2, ca);
                            room.setRoomId(Long.valueOf(roomId));
                            room.setRoomPk(localRoomPk.intValue());
                            room.setUserName(u.getFirstName());
                            room.setAvatar(u.getAvatar());
                            chatDao.updateRoom(room);
                            chatDao.insertRoomUser(new RoomUser(room.getRoomId(), room.getUser1()), new RoomUser(room.getRoomId(), room.getUser2()));
                            // The toolbar shows the partner, whose profile is stored locally so
                            // the inbox can show them.
                            userName = u.getFirstName();
                            chatAvatar = u.getAvatar();
                            getActivity().runOnUiThread(() -> setToolbar());
                            u.setLastChange(DateUtils.getNow());
                            userDao.insertUser(u);
                            newRoom = true;
                        }
                    } catch (Exception e) {
                        // Failures are only logged. If createRoom never set roomId, it stays empty
                        // and the send handler tries to create the room again.
                        e.printStackTrace();
                    }
                }
            });
            roomThread.start();
        } else {
            // roomId came from the arguments, so its chats are loaded straight away on a
            // background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        chats = getChats(roomId);
                        if (chats == null || chats.size() == 0) {
                            return;
                        }
                        setupAdapter();
                    } catch (Exception ex) {
                        System.out.print("Error in loading chats");
                        ex.printStackTrace();
                    }
                }
            }).start();
        }

        // The end icon of the text field sends the message. Empty text only shows a short prompt.
        txtChat.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txtChat.getEditText().getText() != null &&
                        txtChat.getEditText().getText().length() > 0) {
                    // The text is copied before the field is cleared, so the message survives the
                    // clearing.
                    String msg = txtChat.getEditText().getText().toString();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtChat.getEditText().setText(null);
                        }
                    });
                    if (!ca.hasInternetAccess()) {
                        ca.checkInternetConnection(getActivity());
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The room lookup started on opening ends first. With no room yet,
                                // the room is registered on the server, then the local row is
                                // inserted with the server id and both users as its members.
                                if (roomThread != null) {
                                    roomThread.join();
                                }
                                if (roomId == null || roomId.equals("")) {
                                    try {
                                        roomId = es.createRoom(Hamro.getDbConnection(), ca.getUserId_2(), user2, DateUtils.getNow().toString(), "0", ca);
                                        Room room = new Room(Long.valueOf(roomId), Long.valueOf(ca.getUserId_2()), Long.valueOf(user2), DateUtils.getNow(), DateUtils.getNow(), 0);
                                        User u = us.loadUserInfo(user2, ca);
                                        room.setUserName(u.getFirstName());
                                        room.setAvatar(u.getAvatar());
                                        chatDao.insertRoom(room);
                                        chatDao.insertRoomUser(new RoomUser(room.getRoomId(), room.getUser1()), new RoomUser(room.getRoomId(), room.getUser2()));
                                        newRoom = true;
                                        u.setLastChange(DateUtils.getNow());
                                        userDao.insertUser(u);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Chat chat;
                                // Own messages are stored as READ, or NEW_ROOM when this fragment
                                // created the room. Long.valueOf throws when the room could not be
                                // created, and the exception is caught below.
                                chat = new Chat(Long.valueOf(roomId), null, Long.valueOf(userId), msg, DateUtils.getNow(), DateUtils.getTimeStampFromDate(DateUtils.getNow()), (newRoom) ? ChatStatus.NEW_ROOM.getValue() : ChatStatus.READ.getValue());
                                // insertChat returns the new row key, which is narrowed to int and
                                // kept as the chat's local primary key.
                                chat.setChatPK((int) chatDao.insertChat(chat));
                                // A room with no stored chats left the list null.
                                if (chats == null) {
                                    chats = new ArrayList<Chat>();
                                }
                                // The chat is stored and shown before the network send starts, so
                                // it stays in the list even if sending fails; sendMessage catches
                                // its own errors.
                                chats.add(chat);
                                setupAdapter();
                                sendMessage(chatDao, chat, userId, user2, msg, DateUtils.getNow().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    ca.showMessageShort(view, getString(R.string.write_some_words));
                }
            }
        });

        try {
            // Runs once per view creation and reads roomId at that moment. While roomThread is
            // still resolving the room, roomId may be null, and then nothing is updated. For a
            // known room every chat is set to READ unless the newest one is an invitation, and a
            // room with no chats is updated too.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The newest chat's status is left as it is when it marks an invitation.
                    List<Chat> newest = roomId == null ? null : chatDao.loadAllChatsByRoom(Long.valueOf(roomId), 1);
                    if (newest != null && (newest.isEmpty() || !ChatStatus.INVITATION.getValue().equals(newest.get(0).getStatus()))) {
                        chatDao.updateChatStatus(ChatStatus.READ.getValue(), Long.valueOf(roomId));
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Fills the toolbar from userName, chatAvatar and user2, and touches views, so every caller
     * runs it on the UI thread. The avatar is a Glide thumbnail request built from user2 and
     * chatAvatar, with a placeholder drawable on error; a null or "null" avatar leaves the image
     * unchanged. Tapping the image opens the partner's profile, and the context is cast to
     * DashboardActivity for that.
     */
    private void setToolbar() {
        txtChatUserName.setText(userName);
        if (chatAvatar != null && !"null".equals(chatAvatar))
            Glide.with(getContext())
                    .load("https://www.messenger.example/G/Pe/" + user2 + "/Thumb/" + chatAvatar)
                    .listener(requestListener)
                    .error(Glide.with(imgAvatar).load(R.drawable.ic_members_no_image))
                    .into(imgAvatar);
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ca.openFragment((DashboardActivity) getContext(), UserProfileFragment.newInstance(user2), "OPEN_PROFILE");
            }
        });
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread; chats is read when
     * the block runs, not when it is posted. A null or empty list hides the list and shows the
     * empty text. Otherwise the adapter is created once or given the current list, then notified
     * and reattached.
     */
    public void setupAdapter() {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chats == null || chats.size() == 0) {
                        chatsView.setVisibility(View.GONE);
                        txtChatsEmpty.setVisibility(View.VISIBLE);
                    } else {
                        chatsView.setVisibility(View.VISIBLE);
                        txtChatsEmpty.setVisibility(View.GONE);
                        if (chatsAdapter == null) {
                            chatsAdapter = new ChatAdapter(mActivity, chats, className, mActivity.getSupportFragmentManager());
                        } else {
                            chatsAdapter.chats = chats;
                        }

                        chatsAdapter.notifyDataSetChanged();
                        chatsView.setAdapter(chatsAdapter);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an XMPP chat stanza from sender to receiver, with the message as body, the CHAT
     * type's name as subject and a MetaData extension. The extension holds four one-item lists:
     * the sender id, the roomId field, the given date text and the current time as a number.
     * Delivery goes through ChatServices.sendMessage with the stored chat c. Errors are printed
     * and not rethrown, so the caller's local copy stays in place.
     */
    private void sendMessage(ChatsDao chatDao, Chat c, String sender, String receiver, String message, String msgDate) {

        try {
            Map<String, List<String>> propertyMap = new HashMap<>();
            List<String> senders = new ArrayList<>();
            List<String> roomIds = new ArrayList<>();
            List<String> messages = new ArrayList<>();
            List<String> dates = new ArrayList<>(), times = new ArrayList<>();
            senders.add(sender);
            // Uses the roomId field, which the caller also used to build c.
            roomIds.add(roomId);
            dates.add(msgDate);
            times.add(String.valueOf(DateUtils.getNow().getTime()));
            propertyMap.put("USER_ID", senders);
            propertyMap.put("ROOM_ID", roomIds);
            propertyMap.put("MESSAGE_DATE", dates);
            propertyMap.put("MESSAGE_TIME", times);
            MetaData messageProperty = new MetaData(propertyMap);


            StanzaBuilder.buildMessage().from(createJID(sender)).
                    to(createJID(receiver)).
                    setBody(message).
                    ofType(Message.Type.chat).
                    setSubject(MessageType.CHAT.getName()).
                    addExtension(messageProperty).
                    build();
            ChatServices chatService = new ChatServices();
            chatService.sendMessage(chatDao, c, sender, receiver, roomId, message, msgDate, "0", ca);


            System.out.println(sender + " Sent: " + message + " To: " + receiver);
        } catch (Exception e) {
            System.out.println("PersonalInboxActivity=> Error Sending Chat: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Turns a user id into a bare JID on the service's fixed domain; for example 42 becomes "42@"
     * followed by that domain. If stringprep rejects the text, the error is printed and null is
     * returned.
     */
    public EntityBareJid createJID(String userID) {
        try {
            return JidCreate.entityBareFrom(userID + "@messenger.example");
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_report) {
            Intent intent = new Intent(getActivity(), ReportViolationActivity.class);
            intent.putExtra("OBJECT_ID", roomId);
            intent.putExtra("OBJECT_NAME", "CHAT");
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
