/*
 * Shows the comments of one event in a list and lets the user post a new one. onCreate reads the
 * event id and organizer from the intent, prepares the list and, when offline, shows the
 * connection prompt and returns before the send button is wired or anything is loaded. Otherwise
 * it registers the send handler and loads the existing comments through getCommentList and
 * setupAdapter. A post builds a Comment from the stored profile on a background thread, appends it
 * to the shared comments list so it shows at once, then writes it through UserServices and either
 * sets the returned id or removes the entry. Back leaves for the event details screen of the same
 * event.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.adapters.CommentsAdapter;
import com.taldadex.hamro.data.model.Comment;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewEventCommentsActivity extends AppCompatActivity {

    /**
     * Shared list read by the adapter: loadAllComments replaces it, and the posting thread may
     * replace it and appends to it.
     */
    List<Comment> comments;
    String eventId;
    String organizer;
    /**
     * User id taken once in onCreate; a post compares the current id with it to decide whether to
     * attach the stored profile picture.
     */
    String userId;
    TextView txtEventCommentEmpty;
    RecyclerView commentsView;
    CommentsAdapter commentsAdapter;
    EditText txtWriteCommentForEvent;
    LinearLayout laySendComment;
    /**
     * Set only when onCreate finds internet access, and the send handler is registered only after
     * that, so a post always has a service to call.
     */
    UserServices us;
    CommonActivity ca;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_event_comments);
        ca = new CommonActivity(getBaseContext());
        // Both extras must be present, since toString() is called on whatever get() returns.
        eventId = getIntent().getExtras().get("EVENT_ID").toString();
        organizer = getIntent().getExtras().get("ORGANIZER").toString();
        userId = ca.getUserId_2();
        txtWriteCommentForEvent = findViewById(R.id.txtWriteCommentForEvent);
        txtEventCommentEmpty = findViewById(R.id.txtEventCommentEmpty);
        laySendComment = findViewById(R.id.laySendComment);
        // Keeps the send bar drawn above the comment list that shares its layout.
        laySendComment.bringToFront();
        comments = new ArrayList<Comment>();
        commentsView = findViewById(R.id.lsvEventComments);
        commentsView.setLayoutManager(new LinearLayoutManager(this));
        // When offline, the screen stays empty: neither the send handler nor loadAllComments is
        // reached.
        if (ca.hasInternetAccess()) {
            us = new UserServices();
        } else {
            ca.checkInternetConnection(this);
            return;
        }

        ImageView fabAddCommentToEvent = findViewById(R.id.fabAddCommentToEvent);
        FrameLayout frAddCommentToEvent = findViewById(R.id.frAddCommentToEvent);
        fabAddCommentToEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again at click time because it may have changed since
                // the screen opened.
                if (!ca.hasInternetAccess()) {
                    ca.checkInternetConnection(ViewEventCommentsActivity.this);
                    return;
                }
                // A profile with a null first name, last name or location is sent to the profile
                // update instead of posting.
                if (ca.getUserData("FirstName", "") == null
                        || ca.getUserData("LastName", "") == null
                        || ca.getUserData("Location", "") == null) {
                    ca.updateProfile(ViewEventCommentsActivity.this);
                    return;
                }
                // Empty input posts nothing and only shows the write_some_words message.
                if (txtWriteCommentForEvent.getText() != null && txtWriteCommentForEvent.getText().length() > 0) {
                    Thread thrComment = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final String commentText = txtWriteCommentForEvent.getText().toString();
                                Comment comment = new Comment();
                                // The avatar is filled only while the signed-in user is still the
                                // one captured in onCreate; otherwise it stays empty.
                                String userAvatar = ca.getUserId_2().equals(userId)
                                        && ca.getUserData("ProfilePic", "") != ""
                                        ? ca.getUserData("ProfilePic", "") : "";
                                // The name is empty only when both stored names are null;
                                // otherwise the two values are joined with one space.
                                String userName = ca.getUserData("FirstName", "") == null
                                        && ca.getUserData("LastName", "") == null
                                        ? "" : ca.getUserData("FirstName", "") + " " + ca.getUserData("LastName", "");
                                String location = ca.getUserData("Location", "");
                                comment.setComment_date(new Timestamp(DateUtils.getNow().getTime()));
                                comment.setComment_time(new Time(DateUtils.getNow().getTime()));
                                // The comment is shown with a temporary id; the id returned by the
                                // service is set once the comment has been written.
                                comment.setEvent_id(Long.valueOf(eventId));
                                comment.setEvent_comment_id(-1L);
                                comment.setGender(0);
                                comment.setLikes(0);
                                comment.setLocation(location);
                                comment.setReply_to_comment(0L);
                                comment.setUser_avatar(userAvatar);
                                comment.setUser_comment(commentText);
                                // Long.valueOf turns ids such as "42" into 42L; a non-numeric id
                                // throws here and the catch below ends the post before anything is
                                // listed.
                                comment.setUser_id(Long.valueOf(userId));
                                comment.setUser_name(userName);
                                // An empty list is swapped for a new one; the adapter is pointed
                                // at the current list before it is redrawn.
                                if (comments == null || comments.size() == 0)
                                    comments = new ArrayList<Comment>();
                                comments.add(comment);
                                // The input is cleared on the UI thread right after its text has
                                // been copied into the comment.
                                runOnUiThread(() -> txtWriteCommentForEvent.setText(null));
                                // For an event that had no comments there is no adapter yet;
                                // setupAdapter creates one and hides the empty label.
                                if (commentsAdapter == null) {
                                    setupAdapter();
                                }
                                // One more than the new comment's index: with three loaded
                                // comments it is 4, so the failure and success branches both work
                                // on index 3.
                                final int commentCount = comments == null ? 1 : comments.size();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        commentsAdapter.comments = comments;
                                        commentsAdapter.notifyDataSetChanged();
                                    }
                                });
                                // Blocking network write on this background thread; a null id
                                // means the service did not save the comment.
                                Long commentId = us.writeComment(eventId, organizer, userId, commentText,
                                        null, ca);
                                // A comment the service did not save (no id) is taken off the
                                // list and the user is told; a saved one is confirmed.
                                if (commentId == null) {
                                    runOnUiThread(() -> {
                                        comments.remove(commentCount - 1);
                                        commentsAdapter.notifyDataSetChanged();
                                    });
                                    ca.showMessage(view, getString(R.string.comments_not_posted));
                                    return;
                                }
                                ca.showMessage(view,
                                        getString(R.string.comment_added));
                                comments.get(commentCount - 1).setEvent_comment_id(commentId);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    thrComment.start();
                } else {
                    ca.showMessage(view, getString(R.string.write_some_words));
                }

            }
        });

        // Runs on the main thread, so the initial network load blocks it until the comments
        // arrive.
        loadAllComments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_event_comments, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_report_comment) {
            // The report screen gets the event id as OBJECT_ID, with "COMMENT" as the object type.
            Intent reportAbuse = new Intent(this, ReportViolationActivity.class);
            reportAbuse.putExtra("OBJECT_ID", eventId);
            reportAbuse.putExtra("OBJECT_NAME", "COMMENT");
            startActivity(reportAbuse);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no comments the adapter stays unset and the empty label keeps showing.
     */
    private void loadAllComments() {
        try {
            comments = getCommentList(eventId);
            if (comments == null || comments.size() == 0) {
                return;
            }
            setupAdapter();
        } catch (Exception ex) {
            System.out.print("Error in loading comments");
            ex.printStackTrace();
        }
    }

    /**
     * Each call builds a new adapter around the current comments list and swaps the empty label
     * for the list; the work is posted to the UI thread so the posting thread can call it too.
     */
    private void setupAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commentsAdapter = new CommentsAdapter(ViewEventCommentsActivity.this, comments,
                        ViewEventCommentsActivity.class.getSimpleName(), getSupportFragmentManager());
                commentsView.setAdapter(commentsAdapter);
                commentsAdapter.notifyDataSetChanged();
                commentsView.setVisibility(View.VISIBLE);
                txtEventCommentEmpty.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sorts by Comment's natural order and turns an empty result into null, so callers handle no
     * comments and a failed load the same way.
     */
    private List<Comment> getCommentList(String eventId) {
        UserServices us = new UserServices();
        List<Comment> comments = us.loadEventComments(eventId, ca);
        if (comments != null && comments.size() != 0) {
            Collections.sort(comments);
        } else return null;
        return comments;
    }

    /**
     * After the default back handling, opens the event details for the same event and finishes
     * this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent openViewEventsDetailsActivity = new Intent(this, ViewEventsDetailsActivity.class);
        openViewEventsDetailsActivity.putExtra("EVENT_ID", eventId);
        startActivity(openViewEventsDetailsActivity);
        this.finish();
    }
}
