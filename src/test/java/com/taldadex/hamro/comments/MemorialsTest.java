/*
 * Robolectric tests for the memorials of a finished event. Before each test, one user signs in and
 * creates the event, a second user is created and joined to it, and the fields keep their ids and
 * the second user's preferences. Memorials are posted either through AddMemorialToEventActivity or
 * directly through GalleryServices.sendMemorial. They are read by building a fresh dashboard on
 * ViewEventMemorialsFragment and waiting for an exact row count. Another signed-in user likes,
 * unlikes and comments, a load finishes after its fragment has been popped, the full-screen image
 * is shared, and the row menu offers reporting to others and deleting to the author.
 */
package com.taldadex.hamro.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.AddMemorialToEventActivity;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.ImageDialog;
import com.taldadex.hamro.ImagePickerActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.ReportViolationActivity;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.ViewEventMemorialsFragment;
import com.taldadex.hamro.services.EventServices;
import com.taldadex.hamro.services.GalleryServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 28-35: memorials of a finished event. Ava organised it yesterday; Ben joined. */
@RunWith(RobolectricTestRunner.class)
public class MemorialsTest {

    /**
     * Set afresh before every test: the organiser's id, the joined user's id and the event id.
     */
    String ava, ben, eventId;
    /**
     * The joined user's preferences map, which TestSupport.use takes to act as that user again
     * after others have signed in.
     */
    Map<String, String> benPrefs;

    @Before
    public void finishedEvent() throws Exception {
        ava = TestSupport.signIn("Ava", "Stone", "Tehran");
        eventId = TestSupport.event("Picnic in the park", TestSupport.PLACE, -1, -1);
        // The first test expects the add screen to receive this user's id, so the user created
        // here is the one acting once setup ends.
        benPrefs = TestSupport.user("Ben", "Lake", "Shiraz");
        ben = benPrefs.get("ID");
        // Joining makes this user a participant, which the posting test relies on when it opens
        // the add screen.
        new EventServices().joinEvent(ben, ava, eventId, "1", RuntimeEnvironment.getApplication());
    }

    /** A memorial of the signed-in user, sent as AddMemorialToEventActivity sends it. */
    private String postMemorial(String user, String caption) throws Exception {
        CommonActivity ca = new CommonActivity(RuntimeEnvironment.getApplication());
        // The returned string is used as the memorial's id: the report test compares it with the
        // OBJECT_ID extra the report screen receives.
        return new GalleryServices().sendMemorial(eventId, user, "Shiraz", caption, new java.util.Date().toString(),
                "IMG-E" + eventId + ".jpg", "1", TestSupport.photo(), RuntimeEnvironment.getApplication(), ca);
    }

    /**
     * Opens a new dashboard on every call, so each check reads what the server now holds.
     */
    private DashboardActivity memorials(int count) throws Exception {
        DashboardActivity d = Screens.dashboard("ViewEventMemorialsFragment", eventId);
        return shown(d, count);
    }

    private DashboardActivity shown(DashboardActivity d, int count) throws Exception {
        // A count of 0 waits for the empty layout. Any other count waits for exactly that many
        // rows, so for example two memorials never satisfy a count of 1.
        Callable<Boolean> done = () -> count == 0 ? d.findViewById(R.id.layMemorialEmpty).getVisibility() == View.VISIBLE
                : Screens.list(d, R.id.event_memorials_list_view).getChildCount() == count;
        TestSupport.until(done);
        // The condition is checked once more so the test fails here, not at a later step, if it
        // does not hold after until returns.
        assertTrue(done.call());
        return d;
    }

    private static View row(Activity d) {
        // Screens.list takes the last matching view in the tree, so this is the first row of the
        // list on the top screen.
        return Screens.list(d, R.id.event_memorials_list_view).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void joinedUserPostsAMemorialWithAPhoto() throws Exception {
        DashboardActivity d = memorials(0);
        ((Toolbar) d.findViewById(R.id.toolbarViewEventMemorial)).getMenu().performIdentifierAction(R.id.postMemorial, 0);
        Intent add = Screens.started(d, AddMemorialToEventActivity.class.getName());
        // The user id travels as a serializable Long, while the event id travels as a String.
        assertEquals(Long.valueOf(ben), add.getSerializableExtra("USER_ID"));
        assertEquals(eventId, add.getStringExtra("EVENT_ID"));

        AddMemorialToEventActivity a = Robolectric.buildActivity(AddMemorialToEventActivity.class, add).setup().get();
        // Posting with no image chosen must show the select-an-image message and leave the screen
        // open.
        a.findViewById(R.id.btnPostMemorial).performClick();
        TestSupport.idle(50);
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), a.getString(R.string.select_an_image)));

        a.findViewById(R.id.imgMemorialPhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's result carries the photo under the "path" extra, which the add screen then
        // uses as its image.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", TestSupport.photo()));
        ((TextInputLayout) a.findViewById(R.id.txtMemorialCaption)).getEditText().setText("Tea under the trees");
        a.findViewById(R.id.btnPostMemorial).performClick();
        // The screen finishes only once the post has gone through, so waiting for isFinishing
        // waits for the upload.
        TestSupport.until(() -> a.isFinishing());

        Intent back = Screens.started(a, DashboardActivity.class.getName());
        assertEquals("ViewEventMemorialsFragment", back.getStringExtra("FRAGMENT"));
        // Building the dashboard from the intent the add screen started proves that intent opens
        // the memorials list, now with one row.
        d = shown(Robolectric.buildActivity(DashboardActivity.class, back).setup().get(), 1);
        assertEquals("Tea under the trees", text(row(d), R.id.txtMemorialName));
        assertEquals("Ben Lake", text(row(d), R.id.txtMemorialUserName));
    }

    @Test
    public void anotherUserLikesUnlikesAndComments() throws Exception {
        postMemorial(ben, "Sunset");
        TestSupport.signIn("Cyrus", "Vale", "Yazd");
        DashboardActivity d = memorials(1);
        row(d).findViewById(R.id.imgMemorialLikes).performClick();
        // The likes label starts with the count followed by a space, so only that prefix is
        // compared.
        assertTrue(text(row(d), R.id.txtMemorialLikes).startsWith("1 "));
        // A fresh screen shows the same count, so the like was stored and is not only shown
        // locally.
        assertTrue(text(row(memorials(1)), R.id.txtMemorialLikes).startsWith("1 "));
        d = memorials(1);
        // Tapping the count text, not the heart image, takes the like away again, as the drop to 0
        // shows.
        row(d).findViewById(R.id.txtMemorialLikes).performClick();
        assertTrue(text(row(d), R.id.txtMemorialLikes).startsWith("0 "));
        assertTrue(text(row(memorials(1)), R.id.txtMemorialLikes).startsWith("0 "));

        d = memorials(1);
        // The comments icon opens the comments screen, whose send field and list writeComment
        // uses.
        row(d).findViewById(R.id.imgMemorialComments).performClick();
        TestSupport.idle(100);
        Screens.writeComment(d, "Lovely light");
        // The comment count on a fresh memorials screen proves the comment was attached to this
        // memorial.
        assertTrue(text(row(memorials(1)), R.id.txtMemorialComments).startsWith("1 "));
        d = memorials(1);
        // The count text opens the same comments, which now list the one written above.
        row(d).findViewById(R.id.txtMemorialComments).performClick();
        TestSupport.idle(100);
        assertEquals(List.of("Lovely light"), Screens.comments(d, 1));
    }

    /** The user goes back from the memorials before their load has come back; the late result must not crash the app. */
    @Test
    public void goingBackBeforeTheMemorialsHaveLoaded() throws Exception {
        postMemorial(ben, "Sunset");
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The fragment is opened directly, and not through Screens.dashboard, so it can be popped
        // before its load returns.
        new CommonActivity(d).openFragment(d, ViewEventMemorialsFragment.newInstance(eventId, ben), "EVENT_MEMORIALS");
        // Running the pending transaction makes the fragment's list exist, so it can be held on to
        // before the pop.
        d.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = d.findViewById(R.id.event_memorials_list_view);
        // The fragment is removed at once, while its load is still outstanding.
        d.getSupportFragmentManager().popBackStackImmediate();
        // The late result still sets an adapter on the detached list, and the test passes only if
        // that happens without an exception.
        TestSupport.until(() -> list.getAdapter() != null);
        assertNotNull(list.getAdapter());
    }

    @Test
    public void memorialOpensFullScreenAndIsShared() throws Exception {
        postMemorial(ben, "Sunset");
        TestSupport.signIn("Cyrus", "Vale", "Yazd");
        DashboardActivity d = memorials(1);
        row(d).findViewById(R.id.imgMemorialAvatar).performClick();
        TestSupport.idle(50);
        // Tapping the photo opens ImageDialog as a fragment, found by its tag.
        ImageDialog dialog = (ImageDialog) d.getSupportFragmentManager().findFragmentByTag(ImageDialog.TAG);
        assertNotNull(dialog);
        ImageView img = dialog.getView().findViewById(R.id.imgImageDialog);
        // Sharing is attempted only after the full image has loaded as a bitmap.
        TestSupport.until(() -> img.getDrawable() instanceof BitmapDrawable);
        ((Toolbar) dialog.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        // Both shares go through a chooser, and the intent to send sits in its EXTRA_INTENT.
        Intent shared = Screens.started(d, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The full-screen share carries the image as a stream.
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
        dialog.dismiss();

        row(d).findViewById(R.id.imgShareMemorial).performClick();
        shared = Screens.started(d, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The share icon on the row sends the app's share text instead of an image.
        assertEquals(d.getString(R.string.share_app), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void othersReportAndTheAuthorDeletes() throws Exception {
        String memorialId = postMemorial(ben, "Sunset");
        TestSupport.signIn("Cyrus", "Vale", "Yazd");
        DashboardActivity d = memorials(1);
        row(d).findViewById(R.id.txtMemorialMenu).performClick();
        // For a user who is not the author, the menu holds a single item: report.
        assertEquals(List.of(d.getString(R.string.report_violation)), Screens.popupItems());
        Screens.pickPopupItem(d.getString(R.string.report_violation));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(20);
        Intent report = Screens.started(d, ReportViolationActivity.class.getName());
        assertEquals(memorialId, report.getStringExtra("OBJECT_ID"));
        // Memorials are reported under the name "MEMORIAL", while comments use "Comment".
        assertEquals("MEMORIAL", report.getStringExtra("OBJECT_NAME"));

        // The test acts as the author again to reach the delete item.
        TestSupport.use(benPrefs);
        d = memorials(1);
        row(d).findViewById(R.id.txtMemorialMenu).performClick();
        Screens.pickPopupItem(d.getString(R.string.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(20);
        // The empty layout shows once the only memorial is deleted.
        memorials(0);
    }
}
