/*
 * Robolectric tests for the event comments screen, driven through the dashboard the way a
 * notification opens it. A user signs in and creates an event, and each call to open builds a
 * fresh dashboard on that event's comments fragment. Comments are typed into the screen's send
 * field and then read back from the RecyclerView rows or fetched from UserServices. Calls to
 * signIn between steps change who acts, so a comment written by one user can be read by the next.
 * The tests cover ordering across users, empty and blank text, posting once the network returns, a
 * like that counts only once, and the report flow.
 */
package com.taldadex.hamro.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.ReportViolationActivity;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.adapters.CommentsAdapter;
import com.taldadex.hamro.services.UserServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 25-27: event comments, liking and reporting a comment. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Builds a new dashboard each time, so what it shows comes from a fresh load and not from an
     * earlier screen's adapter.
     */
    private DashboardActivity open(String eventId) throws Exception {
        DashboardActivity d = Screens.dashboard("EventCommentsFragment", eventId);
        // The wait ends on either outcome: the list gets its adapter when comments exist, and the
        // empty message shows when there are none. Callers can therefore use it on an event with
        // or without comments.
        TestSupport.until(() -> Screens.list(d, R.id.lsvEventComments).getAdapter() != null
                || d.findViewById(R.id.txtEventCommentEmpty).getVisibility() == View.VISIBLE);
        return d;
    }

    /** Ava's event of tomorrow. */
    private static String avasEvent() throws Exception {
        // The organiser stays signed in after this returns, so the first comment a test writes
        // belongs to the organiser.
        TestSupport.signIn("Ava", "Stone", "Tehran");
        return TestSupport.event("Picnic in the park", TestSupport.PLACE, 1, 1);
    }

    @Test
    public void twoUsersReadEachOthersCommentsInOrder() throws Exception {
        String eventId = avasEvent();
        DashboardActivity d = open(eventId);
        // Before anything is written, the empty message must be showing.
        assertEquals(View.VISIBLE, d.findViewById(R.id.txtEventCommentEmpty).getVisibility());
        // The double quotes in the written text do not come back in the next assert, so this pins
        // down that they are dropped before the comment is shown.
        Screens.writeComment(d, "See you \"all\" there");
        assertEquals(List.of("See you all there"), Screens.comments(d, 1));

        // The comment is read by a second user who has just signed in, which proves it came from
        // the server and not from the writer's own screen.
        TestSupport.signIn("Ben", "Lake", "Shiraz");
        d = open(eventId);
        assertEquals(List.of("See you all there"), Screens.comments(d, 1));
        Screens.writeComment(d, "Count me in");

        d = open(eventId);
        // After a reload, both comments come back in the order they were posted, first user's
        // first.
        assertEquals(List.of("See you all there", "Count me in"), Screens.comments(d, 2));
        // column reads the shown rows in child order, so index 1 is the second comment, the one
        // written by the user who signed in second.
        assertEquals("Ben Lake", Screens.column(Screens.list(d, R.id.lsvEventComments), R.id.txtUserNameComment).get(1));

        // A row shown again for a comment that answers none (no reply-to id) shows that comment, not the last one.
        RecyclerView list = Screens.list(d, R.id.lsvEventComments);
        CommentsAdapter adapter = (CommentsAdapter) list.getAdapter();
        // Clearing the reply-to id of the second comment sends its bind down the no-reply path.
        adapter.comments.get(1).setReply_to_comment(null);
        // One holder is bound first to position 0 and then to 1, as a recycled row would be, so
        // any text left over from the first bind would show up here.
        CommentsAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("Count me in", ((TextView) row.itemView.findViewById(R.id.txtUserComment)).getText().toString());
    }

    @Test
    public void emptyCommentShowsItsMessage() throws Exception {
        DashboardActivity d = open(avasEvent());
        // For empty text, writeComment stops waiting at once because text.isEmpty() satisfies its
        // condition.
        Screens.writeComment(d, "");
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), d.getString(R.string.write_some_words)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.txtEventCommentEmpty).getVisibility());

        // Only spaces: the server does not save it, so it is not left on the list as posted.
        Screens.writeComment(d, "   ");
        // For non-empty text, writeComment waits until no comment in the adapter still has id -1.
        // By this point the blank comment is gone from the list, which is why the empty message
        // shows again.
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), d.getString(R.string.comments_not_posted)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.txtEventCommentEmpty).getVisibility());
    }

    @Test
    public void commentWrittenOnceBackOnlineIsPosted() throws Exception {
        String eventId = avasEvent();
        // The application's ConnectivityManager is the one the screen sees, so changing its shadow
        // changes what the app sees as its network.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the screen has opened with
        // no network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the comments screen open as if offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DashboardActivity d = open(eventId);
        // The network comes back only after opening, so the comment below is written on a screen
        // that was loaded offline.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Screens.writeComment(d, "Back online");
        // The comment is counted on the server and not on screen, so exactly one stored comment
        // proves the post went through.
        assertEquals(1, new UserServices().loadEventComments(eventId, new CommonActivity(d)).size());
    }

    @Test
    public void likingACommentCountsOnce() throws Exception {
        String eventId = avasEvent();
        Screens.writeComment(open(eventId), "Who brings tea?");

        TestSupport.signIn("Ben", "Lake", "Shiraz");
        DashboardActivity d = open(eventId);
        // Waiting for one row ensures getChildAt(0) below returns a bound row.
        Screens.comments(d, 1);
        View row = Screens.list(d, R.id.lsvEventComments).getChildAt(0);
        TextView likes = row.findViewById(R.id.txtCommentLikes);
        assertEquals("0", likes.getText().toString());
        row.findViewById(R.id.txtLikeAComment).performClick();
        TestSupport.idle(50);
        assertEquals("1", likes.getText().toString());
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), d.getString(R.string.you_liked_the_comment)));
        // A second tap by the same user must leave the count at 1 and show a different message.
        row.findViewById(R.id.txtLikeAComment).performClick();
        TestSupport.idle(50);
        assertEquals("1", likes.getText().toString());
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), d.getString(R.string.you_have_liked_this_comment)));

        // Reopening reads the like count back from the server, so the stored count is also 1.
        d = open(eventId);
        Screens.comments(d, 1);
        assertEquals(List.of("1"), Screens.column(Screens.list(d, R.id.lsvEventComments), R.id.txtCommentLikes));
    }

    @Test
    public void reportingACommentOpensTheReportScreen() throws Exception {
        String eventId = avasEvent();
        Screens.writeComment(open(eventId), "Spam spam spam");

        DashboardActivity d = open(eventId);
        Screens.comments(d, 1);
        View row = Screens.list(d, R.id.lsvEventComments).getChildAt(0);
        // The id shown in the row is read now so it can be compared with what the report screen
        // receives.
        String commentId = ((TextView) row.findViewById(R.id.txtCommentIdComments)).getText().toString();
        row.findViewById(R.id.imgReportComment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(20);
        // started skips any other started intents until it finds the report activity.
        Intent report = Screens.started(d, ReportViolationActivity.class.getName());
        assertEquals(commentId, report.getStringExtra("OBJECT_ID"));
        // Comments are reported under the name "Comment", while memorials use "MEMORIAL".
        assertEquals("Comment", report.getStringExtra("OBJECT_NAME"));
    }
}
