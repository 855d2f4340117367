/*
 * Runs two users, A and B, in one Robolectric process by swapping which one is signed in. Each
 * Phone holds the prefs TestSupport.user returned and a Room database: A gets the app's own, B one
 * in memory. use() restores a phone's prefs, puts its database into Hamro's private db field, and
 * closes the chat connection so the background thread reconnects as that user. Tests open
 * Dashboard fragments (profile, chat, inbox) and wait on awaitChats, which polls a phone's
 * database off the main thread until messages relayed through the chat server have been stored.
 * Prefs and database are global, so any step that acts as a user must come after use() or
 * TestSupport.use() for that user.
 */
package com.taldadex.hamro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.ChatFragment;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.InboxFragment;
import com.taldadex.hamro.InviteFriendsToEventActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.ReportViolationActivity;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.UserProfileFragment;
import com.taldadex.hamro.adapters.RoomAdapter;
import com.taldadex.hamro.ViewEventsDetailsFragment;
import com.taldadex.hamro.data.model.AppDatabase;
import com.taldadex.hamro.data.model.Chat;
import com.taldadex.hamro.data.model.UserRoom;
import com.taldadex.hamro.services.ChatServices;
import com.taldadex.hamro.services.UserServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

/** Jobs 50-54: two phones, A and B, chatting through the backend and the chat server (stubs/up.sh). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** A phone: its signed-in user's prefs and its own local database. */
    static final class Phone {
        /**
         * A string copy of everything saved at sign-up, including ID, TOKEN and guide_step "20".
         */
        Map<String, String> prefs;
        AppDatabase db;

        /**
         * The server id that sign-up saved under "ID"; tests pass it to fragments and services and
         * parse it to long for DAO queries.
         */
        String id() {
            return prefs.get("ID");
        }
    }

    Phone a, b;

    @Before
    public void twoPhones() throws Exception {
        b = phone("Bahar", "Karimi");
        a = phone("Amir", "Rahimi");
        // A keeps the app's database, and B gets a separate in-memory one, so each side stores
        // what it receives apart from the other.
        a.db = Hamro.getDbConnection();
        b.db = androidx.room.Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class).build();
    }

    private static Phone phone(String first, String last) throws Exception {
        Phone p = new Phone();
        p.prefs = TestSupport.user(first, last, "Tehran");
        return p;
    }

    /**
     * The chat connection as MyJobService keeps it (connect, send, again when it closes), without the
     * worker's 30-second back-off when the test hands the app from one user to the other.
     */
    static Thread online;

    /** Picks a phone up: its user and database become the app's; the chat connection of the other one closes. */
    private static void use(Phone p) throws Exception {
        // Replaces the Login prefs with this phone's, so screens and services act as its user.
        TestSupport.use(p.prefs);
        // Reflection sets Hamro's private db field, so code that uses the Hamro singleton's
        // database reads and writes this phone's database.
        Field db = Hamro.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(Hamro.getInstance(), p.db);
        synchronized (Hamro.class) {
            // Closing the connection ends Hamro.send in the loop below, which then connects again
            // using the prefs just written.
            if (Hamro.connection != null) Hamro.connection.disconnect();
        }
        // Started only once per JVM and kept for all later tests; daemon, so it does not keep the
        // run from ending.
        if (online == null) {
            online = new Thread(() -> {
                while (true) {
                    try {
                        Hamro.connect();
                        Hamro.send(Hamro.connection);
                    } catch (Exception e) {
                        // After a failure the loop waits half a second before trying again.
                        LockSupport.parkNanos(500_000_000L);
                    }
                }
            });
            online.setDaemon(true);
            online.start();
        }
    }

    private static <T> T query(Callable<T> c) throws Exception {
        // Runs each DAO call on a new single-thread executor and blocks for its result, keeping
        // Room queries off the main thread. A failure in c surfaces as an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(c).get();
    }

    /** Waits until the phone, whose open app keeps the chat connection (MyJobService), has stored n chats of a room. */
    private static List<UserRoom> awaitChats(Phone p, int n) throws Exception {
        // 150 rounds of at least 200 ms each wait about 30 seconds before failing.
        for (int i = 0; i < 150; i++) {
            List<UserRoom> rooms = query(() -> p.db.chatsDao().getAllUserRooms());
            // Only the first room counts, with up to 50 of its chats loaded, so n must refer to
            // that room.
            if (rooms.size() > 0 && query(() -> p.db.chatsDao().loadAllChatsByRoom(rooms.get(0).getRoomId(), 50)).size() >= n) return rooms;
            TestSupport.idle(200);
        }
        throw new AssertionError("no chats arrived");
    }

    /** Opens A's conversation with B on d, its room not yet known, as a profile's message button does. */
    private void openChatWithB(DashboardActivity d) throws Exception {
        // A null room id makes ChatFragment look up or create the room for A and B, as
        // job51_firstMessageInARoomWithoutChatsShows exercises.
        new CommonActivity(d).openFragment(d, ChatFragment.newInstance(a.id(), null, b.id(), null), "CHAT");
        TestSupport.idle(1500);
    }

    private static void type(DashboardActivity d, String text) throws Exception {
        TextInputLayout box = d.findViewById(R.id.laySendMessage);
        box.getEditText().setText(text);
        // The input's end icon serves as the send button; it is tapped even when the text is
        // empty.
        box.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        TestSupport.idle(1500);
    }

    /**
     * Works only for rows the RecyclerView has laid out, since it reads the row's view holder.
     */
    private static String message(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtChatMsg)).getText().toString();
    }

    /** A opens B's profile, taps Message and sends two messages. */
    private ActivityController<DashboardActivity> aWritesToB() throws Exception {
        use(a);
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity d = c.get();
        new CommonActivity(d).openFragment(d, UserProfileFragment.newInstance(b.id()), "PROFILE");
        TestSupport.idle(1500);
        // The profile's message button replaces it with the chat with B, where type() finds the
        // input.
        d.findViewById(R.id.btnSendMessage).performClick();
        TestSupport.idle(1000);
        type(d, "Salam Bahar");
        type(d, "See you at the cafe?");
        // Returns the controller so a caller can pause, stop or restart A's Dashboard later.
        return c;
    }

    /** B's inbox (Friends tab). */
    private DashboardActivity inbox(ActivityController<DashboardActivity> c) throws Exception {
        DashboardActivity d = c.get();
        // Shows B's inbox on the given Dashboard; B must already be the signed-in phone.
        new CommonActivity(d).openFragment(d, InboxFragment.newInstance(b.id()), "INBOX");
        TestSupport.idle(1500);
        return d;
    }

    @Test
    public void job51_53_sendsTwoMessagesInANewRoomAndReportsTheChat() throws Exception {
        DashboardActivity d = aWritesToB().get();
        RecyclerView list = d.findViewById(R.id.lsvPersonalInbox);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("See you at the cafe?", message(list, 1));
        // The room id is assigned when the first message is sent, and the fragment keeps it.
        String roomId = ((ChatFragment) TestSupport.current(d)).roomId;
        // A lookup by A's and B's ids finds the same room that the fragment and the room list
        // hold.
        assertEquals(roomId, String.valueOf(query(() -> a.db.chatsDao().loadRoomByUsers(Long.valueOf(a.id()), Long.valueOf(b.id())))));
        assertEquals(roomId, String.valueOf(query(() -> a.db.chatsDao().getAllUserRooms()).get(0).getRoomId()));
        // The partner's name shows in the header and is stored with the room, as on a received room.
        assertEquals("Bahar", ((TextView) d.findViewById(R.id.txtChatUserName)).getText().toString());
        assertEquals("Bahar", query(() -> a.db.chatsDao().getAllUserRooms()).get(0).getUserName());

        ((Toolbar) d.findViewById(R.id.toolbarChat)).getMenu().performIdentifierAction(R.id.action_report, 0);
        // The report item starts ReportViolationActivity with "CHAT" and the room id as the
        // reported object.
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals("CHAT", intent.getStringExtra("OBJECT_NAME"));
        assertEquals(roomId, intent.getStringExtra("OBJECT_ID"));
        ReportViolationActivity report = Robolectric.buildActivity(ReportViolationActivity.class, intent).setup().get();
        report.findViewById(R.id.rbInappropriateContent).performClick();
        report.findViewById(R.id.btnSendReportViolation).performClick();
        TestSupport.idle(800);
        assertEquals(report.getString(R.string.action_report_submitted),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void job51_emptyMessageAsksForWords() throws Exception {
        use(a);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        openChatWithB(d);
        type(d, "");
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), d.getString(R.string.write_some_words)));
        // An empty message is refused before any room is stored.
        assertEquals(0, query(() -> a.db.chatsDao().getAllUserRooms()).size());
    }

    @Test
    public void job51_firstMessageInARoomWithoutChatsShows() throws Exception {
        use(a);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The room is made on the first opening and left without a message; the second opening finds it.
        openChatWithB(d);
        openChatWithB(d);
        type(d, "Salam Bahar");
        RecyclerView list = d.findViewById(R.id.lsvPersonalInbox);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Salam Bahar", message(list, 0));
    }

    @Test
    public void job50_52_inboxShowsTheUnreadRoomAndTheAnswerReachesA() throws Exception {
        // A's Dashboard is stopped but not destroyed, so the same controller can be restarted
        // later in this test.
        ActivityController<DashboardActivity> ca = aWritesToB().pause().stop();

        use(b);
        ActivityController<DashboardActivity> cb = Robolectric.buildActivity(DashboardActivity.class).setup();
        // B's open Dashboard keeps the chat connection, and A's two messages arrive in B's
        // database.
        awaitChats(b, 2);
        DashboardActivity d = inbox(cb);
        RecyclerView rooms = d.findViewById(R.id.lsvChatInbox);
        View row = rooms.findViewHolderForAdapterPosition(0).itemView;
        TextView last = row.findViewById(R.id.txtRoomMessage);
        assertEquals("See you at the cafe?", last.getText().toString());
        assertEquals("Amir", ((TextView) row.findViewById(R.id.txtRoomName)).getText().toString());
        // Unread rooms show their last message at 16sp and read ones at 12sp. Dividing pixels by
        // scaledDensity gives sp back; at a scaledDensity of 1.0, 16 px gives 16.
        assertEquals(16f, last.getTextSize() / d.getResources().getDisplayMetrics().scaledDensity, 0.1f);

        // A message that arrives with the inbox on screen shows there, with no notification.
        NotificationManager nm = (NotificationManager) d.getSystemService(Context.NOTIFICATION_SERVICE);
        int notified = shadowOf(nm).size();
        String room = String.valueOf(query(() -> b.db.chatsDao().getAllUserRooms()).get(0).getRoomId());
        CommonActivity app = new CommonActivity(d);
        // Only the prefs switch to A while B's database stays in Hamro. The send is made directly
        // through ChatServices with A's DAO, then B's prefs come back so B receives it.
        TestSupport.use(a.prefs);
        query(() -> new ChatServices().sendMessage(a.db.chatsDao(), new Chat(), a.id(), b.id(), room, "Are you free?", new Date().toString(), "0", app));
        TestSupport.use(b.prefs);
        awaitChats(b, 3);
        TestSupport.idle(500);
        row = rooms.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Are you free?", ((TextView) row.findViewById(R.id.txtRoomMessage)).getText().toString());
        // The notification count is the same, so a message arriving while the inbox is shown
        // notifies no one.
        assertEquals(notified, shadowOf(nm).size());

        // A row that showed another room's photo, shown again for this room (no photo), shows none of it.
        RoomAdapter adapter = (RoomAdapter) rooms.getAdapter();
        // A new holder with an unrelated drawable stands for a recycled row that showed another
        // room's avatar.
        RoomAdapter.ViewHolder again = adapter.createViewHolder(rooms, 0);
        Drawable shown = new ColorDrawable();
        ((ImageView) again.itemView.findViewById(R.id.imgRoomAvatar)).setImageDrawable(shown);
        adapter.bindViewHolder(again, 0);
        // Binding a room with no photo replaces the old drawable.
        assertNotSame(shown, ((ImageView) again.itemView.findViewById(R.id.imgRoomAvatar)).getDrawable());

        // The room as A's side holds it, with B its second user, opens the chat with A too.
        UserRoom asA = adapter.rooms.get(0);
        // With A as user1 and B as user2, the partner is user1 from B's side; the click must still
        // open the chat with A.
        asA.setUser1(Long.valueOf(a.id()));
        asA.setUser2(Long.valueOf(b.id()));
        row.performClick();
        TestSupport.idle(1500);
        assertEquals(a.id(), ((ChatFragment) TestSupport.current(d)).user2);
        RecyclerView list = d.findViewById(R.id.lsvPersonalInbox);
        // The room holds A's two messages and A's "Are you free?", so three rows.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Salam Bahar", message(list, 0));
        assertEquals("See you at the cafe?", message(list, 1));
        type(d, "Yes, at six");

        inbox(cb);
        TextView read = ((RecyclerView) d.findViewById(R.id.lsvChatInbox)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtRoomMessage);
        assertEquals("Yes, at six", read.getText().toString());
        // After B opens the room, its last message shows at the read size of 12sp.
        assertEquals(12f, read.getTextSize() / d.getResources().getDisplayMetrics().scaledDensity, 0.1f);
        cb.pause().stop();

        // A's conversation, back from the background, shows the answer that arrives then.
        ca.restart().resume();
        // Restarting A's screen happens before A's prefs are restored; A's database then receives
        // B's answer.
        use(a);
        awaitChats(a, 3);
        TestSupport.idle(1000);
        RecyclerView aList = ca.get().findViewById(R.id.lsvPersonalInbox);
        assertEquals(3, aList.getAdapter().getItemCount());
        assertEquals("Yes, at six", message(aList, 2));

        // Opened anew from a notification, the conversation shows what arrives once the old screen has gone.
        ca.pause();
        // Built while the old Dashboard still exists, with the extras a notification would carry;
        // the old one is destroyed only afterwards.
        ActivityController<DashboardActivity> reopened = Robolectric.buildActivity(DashboardActivity.class, new Intent(d, DashboardActivity.class)
                .putExtra("FRAGMENT", "ChatFragment").putExtra("ROOM_ID", room).putExtra("USER2_ID", b.id())).setup();
        ca.stop().destroy();
        TestSupport.idle(1500);
        // Counts notifications again so only those caused by the next message are compared.
        notified = shadowOf(nm).size();
        TestSupport.use(b.prefs);
        query(() -> new ChatServices().sendMessage(b.db.chatsDao(), new Chat(), b.id(), a.id(), room, "See you there", new Date().toString(), "0", app));
        TestSupport.use(a.prefs);
        awaitChats(a, 4);
        TestSupport.idle(500);
        // The reopened chat lists the four messages of the room, including the one sent after the
        // old screen was destroyed.
        assertEquals(4, ((RecyclerView) reopened.get().findViewById(R.id.lsvPersonalInbox)).getAdapter().getItemCount());
        assertEquals(notified, shadowOf(nm).size());
    }

    @Test
    public void job54_eventInvitationStaysInTheEventsTabAndOpensTheEvent() throws Exception {
        use(a);
        CommonActivity app = new CommonActivity(RuntimeEnvironment.getApplication());
        // A asks B for friendship, B accepts it below with status 1, and B then appears in A's
        // invite list.
        Long friendship = new UserServices().createFriendship(a.id(), b.id(), app);
        // A's event runs from tomorrow to tomorrow at 18:30, at the fixed place.
        String eventId = TestSupport.event("Poetry night", TestSupport.PLACE, 1, 1);
        TestSupport.use(b.prefs);
        new UserServices().updateFriendshipRequest(friendship.toString(), 1, app);
        TestSupport.use(a.prefs);
        InviteFriendsToEventActivity invite = Robolectric.buildActivity(InviteFriendsToEventActivity.class,
                new Intent().putExtra("USER_ID", a.id()).putExtra("EVENT_ID", eventId)).setup().get();
        TestSupport.idle(1500);
        ((RecyclerView) invite.findViewById(R.id.lsvInviteFriendsToEvent)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Sends the invitation to the first friend in the list, B, whom the click above selected.
        invite.findViewById(R.id.btnSendEventInvitations).performClick();

        use(b);
        ActivityController<DashboardActivity> cb = Robolectric.buildActivity(DashboardActivity.class).setup();
        // The invitation reaches B as a chat in its own room.
        awaitChats(b, 1);
        DashboardActivity d = inbox(cb);
        // Opening the conversation leaves the invitation one.
        ((RecyclerView) d.findViewById(R.id.lsvChatInbox)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle(1500);
        // Opening the room shows the invitation as its first message, titled with the event's
        // name.
        assertEquals("Poetry night", message(d.findViewById(R.id.lsvPersonalInbox), 0));
        inbox(cb);
        ((TabLayout) d.findViewById(R.id.tabsInbox)).getTabAt(1).select();
        TestSupport.idle(1500);
        RecyclerView list = d.findViewById(R.id.lsvEventsInbox);
        // The Events tab still lists the invitation after the conversation was opened.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Poetry night", message(list, 0));
        // Tapping the invitation's text opens the event's details.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtChatMsg).performClick();
        TestSupport.idle(1500);
        assertTrue(TestSupport.current(d) instanceof ViewEventsDetailsFragment);

        // After the Dashboard is closed, the invitation in the conversation opens the event in the new one.
        cb.pause().stop().destroy();
        // A new Dashboard, built after the old one was destroyed, opens the same conversation; its
        // invitation must still open the event.
        DashboardActivity d2 = inbox(Robolectric.buildActivity(DashboardActivity.class).setup());
        ((RecyclerView) d2.findViewById(R.id.lsvChatInbox)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle(1500);
        ((RecyclerView) d2.findViewById(R.id.lsvPersonalInbox)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtChatMsg).performClick();
        TestSupport.idle(1500);
        assertTrue(TestSupport.current(d2) instanceof ViewEventsDetailsFragment);
    }
}
