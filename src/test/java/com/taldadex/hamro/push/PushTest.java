/*
 * Robolectric tests that hand data messages straight to HamroFcmService and check the notification
 * it posts, where its tap leads, how a chat message is stored locally, and that a new token is
 * reported to the server. Other tests build DashboardActivity with stored registration and
 * feedback dates to check when the feedback dialog and the create-event guide appear, and that
 * neither comes back once it has been answered. Checks that depend on background work poll with
 * short idle waits instead of asserting once.
 */
package com.taldadex.hamro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.EventCommentsFragment;
import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.MyFriendsFragment;
import com.taldadex.hamro.R;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.UserFeedbackFragmentDialog;
import com.taldadex.hamro.data.model.Chat;
import com.taldadex.hamro.services.ChatServices;
import com.taldadex.hamro.services.fcm.HamroFcmService;
import com.taldadex.hamro.services.retrofit.APIClient;
import com.taldadex.hamro.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/** Pushes as the host delivers them to HamroFcmService, and the Dashboard's timed feedback prompt and reminder. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private CommonActivity ca;
    private HamroFcmService service;

    @Before
    public void setUp() {
        ca = new CommonActivity(app);
        // Each test gets its own service built through Robolectric's lifecycle.
        service = Robolectric.setupService(HamroFcmService.class);
    }

    /**
     * Arguments alternate key and value, so push("title", "like", "tag", "7") gives {title=like,
     * tag=7}; an odd count fails on the last key.
     */
    private void push(String... keyValues) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // The handler is called directly rather than through delivery; the builder only needs some
        // target.
        service.onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
        TestSupport.idle(200);
    }

    /** A user registered `days` ago who has seen the tour. */
    private void registered(int days) throws Exception {
        TestSupport.signIn("Sara", "Ahmadi", "Tehran");
        // RegDate is stored as Date.toString(), days times 86400000 ms back; for example, 2 days
        // is 172800000 ms.
        ca.saveUserData("RegDate", new Date(System.currentTimeMillis() - days * 86400000L).toString());
        ca.saveUserData("guide_step", "6");
    }

    private DashboardActivity dashboard(Intent intent) throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        TestSupport.idle(500);
        return dashboard;
    }

    /** The one notification posted; its tap intent. */
    private Intent tapOfOnlyNotification(int text) {
        // Exactly one notification must exist, and its text must match the given string resource;
        // the intent saved in its PendingIntent is returned so the test can launch the target
        // itself.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals(app.getString(text), all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return shadowOf(all.get(0).contentIntent).getSavedIntent();
    }

    /**
     * Only direct children of the decor view are searched, so a GuideView placed deeper yields
     * null.
     */
    private GuideView guide(DashboardActivity dashboard) {
        ViewGroup decor = (ViewGroup) dashboard.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) return (GuideView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void newTokenIsSyncedForSignedInUser() throws Exception {
        String id = TestSupport.signIn("Sara", "Ahmadi", "Tehran");
        // Before the token arrives, the server reports false for this user.
        assertEquals("false", new APIClient().getFcmApi().getStatus(id, ca.getToken()).execute().body());
        service.onNewToken("fcm-token-of-this-install");
        String status = null;
        // The token is sent in the background, so this polls up to 50 times at 100 ms, about five
        // seconds, before the final assert.
        for (int i = 0; i < 50 && !"true".equals(status); i++) {
            TestSupport.idle(100);
            status = new APIClient().getFcmApi().getStatus(id, ca.getToken()).execute().body();
        }
        assertEquals("true", status);
    }

    @Test
    public void likePushOpensTheEventComments() throws Exception {
        registered(0);
        // click_action carries the event id 42, which must come out as the EVENT_ID argument of
        // the comments fragment.
        push("title", "like", "click_action", "42", "tag", "7");
        Intent tap = tapOfOnlyNotification(R.string.someone_liked_your_comment);
        assertEquals(DashboardActivity.class.getName(), tap.getComponent().getClassName());

        // Launching the dashboard with the tap intent shows which fragment it opens.
        Fragment shown = TestSupport.current(dashboard(tap));
        assertTrue(shown instanceof EventCommentsFragment);
        assertEquals("42", shown.getArguments().getString("EVENT_ID"));
    }

    @Test
    public void requestPushOpensTheFriendsPage() throws Exception {
        registered(0);
        push("title", "request", "click_action", "9");
        Intent tap = tapOfOnlyNotification(R.string.someone_has_sent_you_a_friendship_request);

        assertTrue(TestSupport.current(dashboard(tap)) instanceof MyFriendsFragment);
    }

    @Test
    public void urlPushOpensTheAddressThroughAnImmutableIntent() throws Exception {
        push("title", "info", "message", "A new cafe opened", "click_action", "url", "action_destination", "https://www.hamro-app.example/news");
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        // The tap's PendingIntent must be immutable and carry the action_destination address as
        // its data.
        assertTrue(shadowOf(all.get(0).contentIntent).isImmutable());
        assertEquals("https://www.hamro-app.example/news", shadowOf(all.get(0).contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void chatPushLandsInTheConversation() throws Exception {
        String sender = TestSupport.signIn("Ali", "Karimi", "Shiraz");
        String me = TestSupport.signIn("Sara", "Ahmadi", "Tehran");
        // A room between the two users must exist before the push so that its id can be passed as
        // roomId.
        String roomId = new ChatServices().createRoom(Hamro.getDbConnection(), me, sender, DateUtils.getNow().toString(), "0", ca);
        push("sender", sender, "receiver", me, "message", "See you at the park", "msgDate", DateUtils.getNow().toString(), "roomId", roomId);

        List<Chat> chats = null;
        for (int i = 0; i < 50 && (chats == null || chats.isEmpty()); i++) {
            TestSupport.idle(100);
            // Each poll reads the database on another thread and blocks on get(), retrying until
            // the message is stored.
            chats = Executors.newSingleThreadExecutor().submit(() -> Hamro.getDbConnection().chatsDao().loadAllChatsByRoom(Long.valueOf(roomId), 10)).get();
        }
        assertEquals(1, chats.size());
        assertEquals("See you at the park", chats.get(0).getMessage());
        // The stored sender is the pushed sender id, parsed into a Long.
        assertEquals(Long.valueOf(sender), chats.get(0).getSenderId());
    }

    @Test
    public void feedbackPromptComesADayAfterRegistrationAndNotAgainOnceAnswered() throws Exception {
        String tag = app.getString(R.string.user_feedback);
        registered(0);
        ca.saveUserData("last_event", DateUtils.getNow().toString());
        // A user registered today with a recorded last_event gets no feedback dialog on launch.
        assertNull(dashboard(new Intent()).getSupportFragmentManager().findFragmentByTag(tag));

        // Moving RegDate two days back makes the dialog appear on the next launch, found by the
        // user_feedback tag.
        ca.saveUserData("RegDate", new Date(System.currentTimeMillis() - 2 * 86400000L).toString());
        DashboardActivity dashboard = dashboard(new Intent());
        UserFeedbackFragmentDialog prompt = (UserFeedbackFragmentDialog) dashboard.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(prompt);
        ((RatingBar) prompt.getView().findViewById(R.id.userFeedbackRatingBar)).setRating(4);
        ((TextInputLayout) prompt.getView().findViewById(R.id.txtUserFeedback)).getEditText().setText("Easy to meet people");
        prompt.getView().findViewById(R.id.btSubmitUserFeedback).performClick();
        // Submitting 4 stars starts an activity whose data is a comment link for the app's
        // package.
        assertEquals("myket://comment?id=com.taldadex.hamro", shadowOf(dashboard).getNextStartedActivity().getDataString());
        // The stand-in logs each feedback it receives as "feedback #n {KEY=value, ...}".
        Path log = Paths.get(System.getProperty("stubs.dir", "/tmp/hamro-stubs"), "backend.log");
        // The [{ ] and [,}] bounds keep the user id from matching a longer id; the feedback text
        // and RATE=4.0 must appear on the same line.
        Predicate<String> sent = l -> l.matches(".*feedback #.*[{ ]FEEDBACK_BY=" + ca.getUserId_2() + "[,}].*")
                && l.contains("FEEDBACK=Easy to meet people") && l.contains("RATE=4.0");
        // Sending happens in the background, so this waits until the line appears and then
        // asserts, which fails if it never does.
        TestSupport.until(() -> Files.readAllLines(log).stream().anyMatch(sent));
        assertTrue(Files.readAllLines(log).stream().anyMatch(sent));

        // Once the feedback has been answered, a later launch must not show the dialog again.
        assertNull(dashboard(new Intent()).getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void createEventReminderShowsADayAfterRegistrationOncePerDay() throws Exception {
        registered(2);
        // Feedback is stored as given today with FEEDBACK_LATER false before the launch, and this
        // launch is expected to show the reminder guide.
        ca.saveUserData("FEEDBACK", DateUtils.getNow().toString());
        ca.saveUserData("FEEDBACK_LATER", "false");
        GuideView reminder = guide(dashboard(new Intent()));
        assertNotNull(reminder);
        ArrayList<View> title = new ArrayList<>();
        reminder.findViewsWithText(title, app.getString(R.string.guide_create_event_engagement_title), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        // A touch at (1,1) dismisses the guide, which must then save event_engagement.
        reminder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotNull(ca.getUserData("event_engagement", null));

        // A second launch after the reminder shows no guide.
        assertNull(guide(dashboard(new Intent())));
    }
}
