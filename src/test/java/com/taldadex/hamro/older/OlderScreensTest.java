/*
 * Drives the older Activity screens for profiles, events, the inbox, the update check and photo
 * editing under Robolectric, each opened by an Intent carrying its extras. Each test seeds data
 * through TestSupport, UserServices or the local database. It then opens a screen with open(),
 * which builds the activity through its setup lifecycle and idles briefly, and reads views back
 * with text(). The order of signIn and use calls decides which user a screen acts for. ca()
 * supplies a CommonActivity over the application for service calls and saved values.
 */
package com.taldadex.hamro.older;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.taldadex.hamro.AppUpdateCheck;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.CreateAnEventActivity;
import com.taldadex.hamro.EditPhotosActivity;
import com.taldadex.hamro.FriendRequestsActivity;
import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.InboxActivity;
import com.taldadex.hamro.ProfileActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.ViewEventCommentsActivity;
import com.taldadex.hamro.ViewEventsDetailsActivity;
import com.taldadex.hamro.ViewProfileAboutFullActivity;
import com.taldadex.hamro.data.model.Chat;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.data.model.Room;
import com.taldadex.hamro.data.model.RoomUser;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older Activity forms of the profile, event and inbox screens, opened with their extras. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Test
    public void profileScreensShowTheUserAndTheRequestsSentToThem() throws Exception {
        // user() hands back this user's saved data, so the test can read the ID now and switch
        // back to this user later with use().
        Map<String, String> anaPrefs = TestSupport.user("Ana", "Lee", "Tehran");
        String ana = anaPrefs.get("ID");
        // The about text and occupation written here are what the about screen is later expected
        // to show.
        new UserServices().UpdateProfileAbout(Long.valueOf(ana), "Ana", "Lee", "Tehran", null, "Loves hiking", 2, null,
                "Guide", null, 0, null, null, null, null, null, null, null, null, null, null, ca());
        String bob = TestSupport.signIn("Bob", "Ray", "Shiraz");
        new UserServices().createFriendship(bob, ana, ca());

        Activity profile = open(ProfileActivity.class, "USER_ID", ana);
        // The profile fills in after a load, so the test waits for the app bar to become visible
        // before reading the name and location.
        TestSupport.until(() -> profile.findViewById(R.id.app_bar_profile).getVisibility() == View.VISIBLE);
        assertEquals("Ana Lee", text(profile, R.id.txtUserNameProfile));
        assertEquals("Tehran", text(profile, R.id.txtLocationProfile));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fabProfileSendMessage).getVisibility());

        Activity about = open(ViewProfileAboutFullActivity.class, "USER_ID", ana);
        TestSupport.until(() -> "Loves hiking".equals(text(about, R.id.txtAboutViewProfile)));
        assertEquals("Guide", text(about, R.id.txtOccupationViewProfile));
        // The expected language is the first entry of the Languages string array, so the assertion
        // follows that resource rather than a fixed word.
        assertEquals(about.getResources().getStringArray(R.array.Languages)[0], text(about, R.id.txtLanguageViewProfile));

        // Switching back to the first user's saved data opens the requests screen as the recipient
        // of the single request sent above.
        TestSupport.use(anaPrefs);
        Activity requests = open(FriendRequestsActivity.class, "USER_ID", ana);
        RecyclerView list = requests.findViewById(R.id.friends_requests_list_view);
        TestSupport.until(() -> list.getChildCount() == 1);
        assertTrue(text(list.getChildAt(0), R.id.txtFriendNameProfile).contains("Bob"));
        assertEquals(View.GONE, requests.findViewById(R.id.txtFriendRequestsEmpty).getVisibility());

        // A friend request the server refuses is reported, and the invite button stays.
        TestSupport.signIn("Cyrus", "Noori", "Yazd");
        // A third user, just signed in, views the first user's profile, so a new request can be
        // sent from it.
        Activity other = open(ProfileActivity.class, "USER_ID", ana);
        TestSupport.until(() -> other.findViewById(R.id.app_bar_profile).getVisibility() == View.VISIBLE);
        ((TabLayout) other.findViewById(R.id.tabs)).getTabAt(2).select();
        ca().saveUserData("TOKEN", "00000"); // the server refuses the request
        // The invite button is clicked only after the third tab (index 2) is selected and the
        // saved token has been replaced.
        other.findViewById(R.id.fabProfileSendFriedInv).performClick();
        assertTrue(TestSupport.shows(other.getWindow().getDecorView(), other.getString(R.string.friendship_request_not_sent)));
        assertEquals(View.VISIBLE, other.findViewById(R.id.fabProfileSendFriedInv).getVisibility());
    }

    @Test
    public void eventScreensShowTheEventItsCommentsAndEditIt() throws Exception {
        String ana = TestSupport.signIn("Ana", "Lee", "Tehran");
        String event = TestSupport.event("Picnic in the park", TestSupport.PLACE, 2, 2);
        // This is the start date the edit form is expected to show: now plus 2 × 86,400,000 ms,
        // which is 48 hours, in dd/MM/yyyy. A run at 23:00 on the 10th expects the 12th.
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        // One comment is written up front, so both comment lists start with exactly one row.
        new UserServices().writeComment(event, ana, ana, "See you there", null, ca());

        Activity details = open(ViewEventsDetailsActivity.class, "EVENT_ID", event);
        assertEquals("Picnic in the park", text(details, R.id.txtEventNameView));
        assertEquals("Tehran, Azadi Square", text(details, R.id.txtEventLocationDetail));
        assertEquals("Ana Lee", text(details, R.id.txtOrganizedBy));
        // The time field is checked against its exact text, including the leading space and comma.
        assertEquals(" , 18:30", text(details, R.id.txtEventTimeView));
        RecyclerView shown = details.findViewById(R.id.event_comments_list_view);
        TestSupport.until(() -> shown.getChildCount() == 1);
        assertEquals("See you there", text(shown.getChildAt(0), R.id.txtUserComment));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewEventCommentsActivity.class);
        intent.putExtra("EVENT_ID", event);
        intent.putExtra("ORGANIZER", ana);
        // The comments screen also takes the organizer's ID, so this Intent is built by hand
        // rather than through the single-extra open().
        Activity comments = open(intent);
        RecyclerView all = comments.findViewById(R.id.lsvEventComments);
        TestSupport.until(() -> all.getChildCount() == 1);
        ((TextView) comments.findViewById(R.id.txtWriteCommentForEvent)).setText("Count me in");
        comments.findViewById(R.id.fabAddCommentToEvent).performClick();
        // The wait covers the on-screen list and a fresh server load, so the new comment must be
        // saved and not only shown.
        TestSupport.until(() -> all.getChildCount() == 2 && new UserServices().loadEventComments(event, ca()).size() == 2);
        // Only spaces: the server does not save it, and the screen says so instead of confirming it.
        ((TextView) comments.findViewById(R.id.txtWriteCommentForEvent)).setText("   ");
        comments.findViewById(R.id.fabAddCommentToEvent).performClick();
        assertTrue(TestSupport.shows(comments.getWindow().getDecorView(), comments.getString(R.string.comments_not_posted)));
        assertEquals(2, all.getAdapter().getItemCount());

        intent = new Intent(RuntimeEnvironment.getApplication(), CreateAnEventActivity.class);
        intent.putExtra("EVENT_ID", event);
        intent.putExtra("EDIT_MODE", true);
        // EDIT_MODE together with the event ID opens the create form filled from the saved event.
        CreateAnEventActivity edit = (CreateAnEventActivity) open(intent);
        TextView name = ((com.google.android.material.textfield.TextInputLayout) edit.findViewById(R.id.txtEventName)).getEditText();
        assertEquals("Picnic in the park", name.getText().toString());
        assertEquals(date, ((com.google.android.material.textfield.TextInputLayout) edit.findViewById(R.id.txtEventDate)).getEditText().getText().toString());
        name.setText("Picnic by the lake");
        // CreateEvent is called directly with a view argument. The test then expects the details
        // screen to be started next and the server to hold the new name.
        edit.CreateEvent(name);
        assertEquals(ViewEventsDetailsActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Picnic by the lake", new UserServices().getEventDetails(event, ana, ca()).getEventName());
    }

    @Test
    public void eventFormSendsThePickedStartDateAndKeepsAPrivateEventPrivate() throws Exception {
        String ana = TestSupport.signIn("Ana", "Lee", "Tehran");
        String event = TestSupport.event("Picnic in the park", TestSupport.PLACE, 2, 2, "true");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateAnEventActivity.class);
        intent.putExtra("EVENT_ID", event);
        intent.putExtra("EDIT_MODE", true);
        CreateAnEventActivity edit = (CreateAnEventActivity) open(intent);
        // PickDate shows a date dialog, which the test fetches as Robolectric's latest dialog and
        // sets to tomorrow.
        edit.PickDate(((com.google.android.material.textfield.TextInputLayout) edit.findViewById(R.id.txtEventDate)).getEditText());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as DatePickerDialog.updateDate expects, so the fields
        // pass through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(50);
        edit.CreateEvent(null);
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Event saved = new UserServices().getEventDetails(event, ana, ca());
        // Only the day is compared, through the same dd/MM/yyyy format, so the time of day on
        // either side does not matter.
        assertEquals(f.format(day.getTime()), f.format(saved.getEventStartDate()));
        // The event was created with the extra "true" argument, and saving the edit must keep that
        // private flag.
        assertEquals("true", saved.getIsPrivate());
    }

    @Test
    public void inboxUpdateAndPhotoScreensOpen() throws Exception {
        String bob = TestSupport.signIn("Bob", "Ray", "Shiraz");
        String ana = TestSupport.signIn("Ana", "Lee", "Tehran");
        // The room ID is derived from the user's ID, so ID 7 gives room 70. It is also passed as
        // the chat's first value.
        long room = Long.valueOf(ana) * 10;
        // The inserts run on their own thread and join() waits for them, so every row exists
        // before the inbox opens.
        Thread save = new Thread(() -> {
            Hamro.getDbConnection().chatsDao().insertRoom(new Room(room, Long.valueOf(ana), Long.valueOf(bob), DateUtils.getNow(), DateUtils.getNow(), 1));
            Hamro.getDbConnection().chatsDao().insertRoomUser(new RoomUser(room, Long.valueOf(bob)));
            Hamro.getDbConnection().chatsDao().insertChat(new Chat(room, room, Long.valueOf(bob), "Hello Ana", DateUtils.getNow(),
                    new Timestamp(DateUtils.getNow().getTime()), 1));
        });
        save.start();
        save.join();
        Activity inbox = open(InboxActivity.class, null, null);
        RecyclerView rooms = inbox.findViewById(R.id.lsvInbox);
        TestSupport.until(() -> rooms.getChildCount() == 1);
        assertEquals("Hello Ana", text(rooms.getChildAt(0), R.id.txtRoomMessage));

        // With CONTINUE false, the update screen must show the mandatory-version status and hide
        // its OK button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppUpdateCheck.class).putExtra("CONTINUE", false);
        Activity update = open(intent);
        assertEquals(update.getString(R.string.mandatory_version), text(update, R.id.txtAppUpdateStatus));
        assertEquals(View.GONE, update.findViewById(R.id.btnCheckUpdateOk).getVisibility());

        Activity photos = open(EditPhotosActivity.class, null, null);
        // Id 0 makes text() return the first TextView in the container, which must hold the
        // edit-photos title.
        assertEquals(photos.getString(R.string.edit_photos_title), text(photos.findViewById(R.id.container), 0));
    }

    private static Activity open(Class<? extends Activity> type, String key, String value) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (key != null) intent.putExtra(key, value);
        return open(intent);
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it is returned.
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle(50);
        return a;
    }

    /** The text of the view with this id under root (id 0: the first TextView found). */
    private static String text(Object root, int id) {
        // An Activity is searched through its window's decor view, and any other root must be a
        // View.
        View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        return ((TextView) (id == 0 ? first(v) : v.findViewById(id))).getText().toString();
    }

    /**
     * Depth-first search in child order: the view itself if it is a TextView, else the first
     * TextView in its subtree, else null.
     */
    private static View first(View v) {
        if (v instanceof TextView) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = first(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    private static CommonActivity ca() {
        // Each call builds a new instance over the application. The refused-token steps rely on a
        // value saved through one instance reaching the screens.
        return new CommonActivity(RuntimeEnvironment.getApplication());
    }
}
