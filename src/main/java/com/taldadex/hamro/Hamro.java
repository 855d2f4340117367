/*
 * Holds the app-wide state: the Room database, the XMPP connection with its chat manager, and the
 * activity on screen. connect logs in; send attaches the incoming listener, announces presence and
 * then holds its caller's thread until the connection drops. Each incoming stanza goes through
 * processMessage on a single-thread executor, which stores room, user and chat, then refreshes the
 * visible chat screen or posts a notification. getLastChats fetches chats newer than the last
 * stored one, and isStored keeps both paths from inserting the same chat twice.
 */
package com.taldadex.hamro;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.room.Room;
import androidx.work.Configuration;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taldadex.hamro.data.model.AppDatabase;
import com.taldadex.hamro.data.model.ChatStatus;
import com.taldadex.hamro.data.model.ChatsDao;
import com.taldadex.hamro.data.model.ListeningToActivityCallbacks;
import com.taldadex.hamro.data.model.RoomUser;
import com.taldadex.hamro.data.model.User;
import com.taldadex.hamro.data.model.UserDao;
import com.taldadex.hamro.services.ChatServices;
import com.taldadex.hamro.services.MyJobService;
import com.taldadex.hamro.services.TaldadexConstants;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.workgroup.MetaData;

/**
 * The application. It opens the local database once and tracks the resumed activity, whether the
 * app is in the foreground, and (through TaldadexLifeCycleObserver) the chat fragment on screen.
 */
public class Hamro extends Application implements ListeningToActivityCallbacks, Configuration.Provider {

    /**
     * Set in onCreate; the static helpers use it as context and as the holder of the database.
     */
    private static Hamro instance;
    private AppDatabase db;

    /**
     * Set on resume and cleared on destroy only when it is still the same activity.
     */
    public static Activity activeActivity;
    /**
     * Read by processMessage to choose which screen to refresh.
     */
    public static Fragment currentFragment;
    public static CommonActivity hamroCommAct;
    /**
     * True between a resume and the next pause; switching activities briefly sets it false, then
     * true again.
     */
    public boolean isAppInForeground;

    public static XMPPTCPConnection connection;
    /**
     * Null means the incoming listener is not yet attached to the current connection; send
     * attaches it.
     */
    public static ChatManager cm;
    /** Incoming chats are stored one at a time, in the order they arrive. */
    private static final ExecutorService chatExecutor = Executors.newSingleThreadExecutor();

    public static Hamro getInstance() {
        return instance;
    }

    /**
     * Builds the database on first use. Queries must run off the main thread.
     */
    public static synchronized AppDatabase getDbConnection() {
        // The method is synchronized, so two threads cannot build two databases; the three
        // migrations cover upgrades from version 2 up to 5.
        if (instance.db == null) {
            instance.db = Room.databaseBuilder(instance, AppDatabase.class, "Hamro")
                    .addMigrations(AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4, AppDatabase.MIGRATION_4_5)
                    .build();
        }
        return instance.db;
    }

    /**
     * Logs in to the chat server as the signed-in user (prefs ID and CHAT_PASSWORD), unless the
     * connection is already logged in. Presence is sent by send, once the listener is in place.
     */
    public static synchronized void connect() throws Exception {
        // An authenticated connection is reused, so repeated calls do nothing.
        if (connection != null && connection.isAuthenticated()) {
            return;
        }
        // A connection that exists but is not authenticated is dropped before a new one is built.
        if (connection != null) {
            connection.disconnect();
        }
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(hamroCommAct.getUserId_2(), hamroCommAct.getUserData("CHAT_PASSWORD", ""))
                .setXmppDomain(TaldadexConstants.CHAT_DOMAIN)
                .setHost(TaldadexConstants.CHAT_SERVER)
                .setPort(TaldadexConstants.CHAT_PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setSendPresence(false).build();
        connection = new XMPPTCPConnection(config);
        // Cleared so that send attaches a new listener to the new connection instead of keeping
        // the manager of the old one.
        cm = null;
        // A failed connect or login throws to the caller, leaving connection set but not
        // authenticated, which the next call replaces.
        connection.connect().login();
    }

    /**
     * Hands every incoming chat of the connection to processMessage, then announces the user, so
     * the messages the server kept while offline arrive too. Returns when the connection closes.
     */
    public static void send(XMPPTCPConnection con) throws Exception {
        // The lock plus the null check attach the listener and send presence once per connection,
        // even if send runs on two threads.
        synchronized (Hamro.class) {
            if (cm == null) {
                cm = ChatManager.getInstanceFor(con);
                cm.addIncomingListener((from, message, chat) -> processMessage(message));
                con.sendStanza(con.getStanzaFactory().buildPresenceStanza().build());
            }
        }
        // Polls once a second; the caller's thread stays here while the connection is connected.
        while (con.isConnected()) {
            Thread.sleep(1000);
        }
    }

    /**
     * Stores the partner's chats the server has after the newest stored chat.
     */
    public static void getLastChats() {
        ChatsDao chatsDao = getDbConnection().chatsDao();
        // With nothing stored there is no time to resume from, so nothing is fetched.
        com.taldadex.hamro.data.model.Chat last = chatsDao.loadLastChat();
        if (last == null) {
            return;
        }
        // The newest stored time is sent as epoch milliseconds in a string.
        List<com.taldadex.hamro.data.model.Chat> chats = new ChatServices().loadRoomChats("0", hamroCommAct.getUserId_2(), String.valueOf(last.getMessageTime().getTime()), hamroCommAct);
        if (chats == null) {
            return;
        }
        for (com.taldadex.hamro.data.model.Chat c : chats) {
            // The user's own messages are skipped, and isStored filters chats already saved, such
            // as one processMessage stored meanwhile.
            if (!c.getSenderId().toString().equals(hamroCommAct.getUserId_2()) && !isStored(chatsDao, c)) {
                chatsDao.insertChat(c);
            }
        }
    }

    /**
     * A chat is known by its room, sender and server time (MESSAGE_TIME / messageTime).
     */
    private static boolean isStored(ChatsDao chatsDao, com.taldadex.hamro.data.model.Chat chat) {
        // Matches on sender and server time among the room's chats that loadAllChatsByRoom
        // returns; the text is not compared.
        for (com.taldadex.hamro.data.model.Chat c : chatsDao.loadAllChatsByRoom(chat.getRoomId(), 50)) {
            // A stored chat with a null time never matches.
            if (chat.getSenderId().equals(c.getSenderId()) && c.getMessageTime() != null && c.getMessageTime().equals(chat.getMessageTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores an incoming chat stanza (with its room and sender when they are new), then refreshes
     * the open conversation or the chat inbox, or else posts a notification. Invitations to an
     * event ("*eventId*text") keep the INVITATION status.
     */
    public static void processMessage(Message message) {
        // One thread handles stanzas in arrival order, so two messages for a new room cannot both
        // create it.
        chatExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sender, room and server time come from the MetaData extension; a missing
                    // extension or key throws, and the catch below ends handling of that message.
                    Map<String, List<String>> meta = ((MetaData) message.getExtension(MetaData.ELEMENT_NAME, MetaData.NAMESPACE)).getMetaData();
                    Long sender = Long.valueOf(meta.get("USER_ID").get(0));
                    Long roomId = Long.valueOf(meta.get("ROOM_ID").get(0));
                    // The signed-in user's id, which becomes the room's first member.
                    Long me = Long.valueOf(hamroCommAct.getUserId_2());
                    Timestamp time = new Timestamp(Long.parseLong(meta.get("MESSAGE_TIME").get(0)));
                    ChatsDao chatsDao = getDbConnection().chatsDao();
                    UserDao userDao = getDbConnection().userDao();
                    // For an unknown room the room, both members and, when absent, the sender's
                    // user row are created from the server's user info.
                    if (chatsDao.loadRoomById(roomId) == null) {
                        User user = new UserServices().loadUserInfo(sender.toString(), hamroCommAct);
                        com.taldadex.hamro.data.model.Room room = new com.taldadex.hamro.data.model.Room(roomId, me, sender, DateUtils.getNow(), DateUtils.getNow(), 0);
                        room.setUserName(user.getFirstName());
                        room.setAvatar(user.getAvatar());
                        chatsDao.insertRoom(room);
                        chatsDao.insertRoomUser(new RoomUser(roomId, me), new RoomUser(roomId, sender));
                        if (userDao.loadUserById(sender.intValue()) == null) {
                            user.setLastChange(DateUtils.getNow());
                            userDao.insertUser(user);
                        }
                    }
                    // The chats tab records itself; its inbox is refreshed as the inbox would be.
                    Fragment fragment = currentFragment instanceof ChatInboxFragment ? currentFragment.getParentFragment() : currentFragment;
                    // The conversation counts as open only when the visible ChatFragment shows
                    // this room, compared as text.
                    boolean open = fragment instanceof ChatFragment && roomId.toString().equals(((ChatFragment) fragment).roomId);
                    // An invitation keeps its status even in an open room: a body like *42*see you
                    // is INVITATION; otherwise READ when open and ACCEPTED when not.
                    Integer status = message.getBody().matches("\\*[0-9]+\\*.*") ? ChatStatus.INVITATION.getValue() : open ? ChatStatus.READ.getValue() : ChatStatus.ACCEPTED.getValue();
                    com.taldadex.hamro.data.model.Chat chat = new com.taldadex.hamro.data.model.Chat(roomId, null, sender, message.getBody(), time, time, status);
                    // A chat already saved, for example by getLastChats, is neither stored again
                    // nor notified.
                    if (isStored(chatsDao, chat)) {
                        return;
                    }
                    chatsDao.insertChat(chat);
                    if (open) {
                        ChatFragment chatFragment = (ChatFragment) fragment;
                        chatFragment.getChats(chatFragment.roomId);
                        chatFragment.setupAdapter();
                    } else if (fragment instanceof InboxFragment) {
                        // TaldadexLifeCycleObserver records the inbox; its chats tab is refreshed.
                        for (Fragment tab : fragment.getChildFragmentManager().getFragments()) {
                            if (tab instanceof ChatInboxFragment) {
                                ChatInboxFragment inbox = (ChatInboxFragment) tab;
                                // Posted to the inbox's UI thread, since this code runs on
                                // chatExecutor.
                                inbox.mActivity.runOnUiThread(() -> inbox.loadAllRooms(inbox.userId));
                            }
                        }
                    } else {
                        // Any other screen, or none, gets a notification.
                        notifyMessage(roomId.toString(), sender.toString(), message.getBody());
                    }
                } catch (Exception e) {
                    // A failure in parsing, lookup or storage ends only this message; the executor
                    // goes on with the next.
                    e.printStackTrace();
                }
            }
        });
    }

    private static void notifyMessage(String roomId, String sender, String body) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(instance);
        // Channels exist from Android 8 on; creating one with an existing id does not add a
        // second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(TaldadexConstants.CHANNEL_ID, TaldadexConstants.CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent in = new Intent(instance, PersonalInboxActivity.class);
        in.putExtra("ROOM_ID", roomId);
        in.putExtra("USER_ID", sender);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK
        // replaces the task's existing activities.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The room id is the request code, so each room keeps its own PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes its extras; parseInt needs an id within int range.
        PendingIntent pend = PendingIntent.getActivity(instance, Integer.parseInt(roomId), in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The invitation prefix is removed from the shown text, so *42*join us shows as join us.
        NotificationCompat.Builder b = new NotificationCompat.Builder(instance, TaldadexConstants.CHANNEL_ID)
                .setSmallIcon(R.mipmap.hamro_round)
                .setContentTitle(instance.getString(R.string.chat_new_message))
                .setContentText(body.replaceFirst("\\*([0-9]+)\\*", ""))
                .setContentIntent(pend).setAutoCancel(true);
        // A random id posts each message as its own notification instead of replacing the previous
        // one.
        notificationManager.notify(ThreadLocalRandom.current().nextInt(), b.build());
    }

    /**
     * WorkManager starts on first use with this configuration.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getDbConnection and the other static helpers can use it.
        instance = this;
        hamroCommAct = new CommonActivity(this);
        // Makes this object receive the lifecycle callbacks below for every activity.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        // While a user is signed in, MyJobService keeps the chat connection.
        if (hamroCommAct.getUserId_2() != null) {
            // KEEP leaves a queued or running CHAT work alone, so creating many activities still
            // yields one worker.
            WorkManager.getInstance(this).enqueueUniqueWork("CHAT", ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(MyJobService.class));
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        activeActivity = activity;
        isAppInForeground = true;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        isAppInForeground = false;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Compared with the stored activity so destroying a background one does not clear the
        // resumed one.
        if (activeActivity == activity) {
            activeActivity = null;
        }
    }
}
