package com.taldadex.hamro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.adapters.CommentsAdapter;
import com.taldadex.hamro.data.model.Comment;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows and posts comments either for an event or for a memorial. A non-null memorialId selects
 * memorial mode throughout.
 */
public class EventCommentsFragment extends BaseFragment {

    // Constant for class naming
    public static final String className = "EventCommentsFragment";

    // List view for event comments
    RecyclerView commentsView;

    // Comments variables
    List<Comment> comments;

    // ID of the event and organizer for the comments
    String eventId, organizer, memorialId, memorialName;
    String userId;

    // Comments adapter
    CommentsAdapter commentsAdapter;

    // Send button for the comments
    TextInputLayout laySendComment;

    // CommonActivity for internet check
    CommonActivity ca;

    // UserServices to send and get comments from service
    UserServices us;

    // EventCommentsFragment empty text view
    TextView txtEventCommentEmpty;

    // Constructor
    public EventCommentsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameter.
     * @param eventId The Identifier of the Event
     * @param eventName  The name of the  event
     * @param organizer Event organizer
     * @return New instance of fragments for comments
     */
    public static EventCommentsFragment newInstance(String eventId, String eventName, String organizer) {
        // Event mode: MEMORIAL_ID is never put in the Bundle, so memorialId stays null.
        EventCommentsFragment fragment = new EventCommentsFragment();
        Bundle args = new Bundle();
        args.putString("EVENT_ID", eventId);
        args.putString("EVENT_NAME", eventName);
        args.putString("ORGANIZER", organizer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Memorial mode: eventId is kept as well, because writeMemorial sends it alongside the
     * memorial id.
     */
    public static EventCommentsFragment newInstance(String memorialId, String eventId, String memorialName, String organizer) {
        EventCommentsFragment fragment = new EventCommentsFragment();
        Bundle args = new Bundle();
        args.putString("MEMORIAL_ID", memorialId);
        args.putString("EVENT_ID", eventId);
        args.putString("MEMORIAL_NAME", memorialName);
        args.putString("ORGANIZER", organizer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This fragment is used for adding and displaying comments of the event
     * @param savedInstanceState Saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            eventId = getArguments().getString("EVENT_ID");
            organizer = getArguments().getString("ORGANIZER");
            memorialId = getArguments().getString("MEMORIAL_ID");
            memorialName = getArguments().getString("MEMORIAL_NAME");
        }

        // Initialize the common activity and get the current user id
        ca = new CommonActivity(getContext());
        // The poster's id is read once here. The send handler compares it with a fresh read to
        // decide whether to attach the avatar.
        userId = ca.getUserId_2();
        // The field `us` is assigned online or not, because the send handler uses it once the
        // connection is back. getCommentList builds its own instance.
        if(!ca.hasInternetAccess()) {
            // Check internet connection
            ca.checkInternetConnection(mActivity);
        }
        // Initialize user services for event comments
        us = new UserServices();
    }

    /**
     * Load and render all comments of the event
     */
    private void loadAllComments() {
        try {
            // Loading blocks on the network, so it runs on a worker thread. setupAdapter moves
            // back to the UI thread itself.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    comments = getCommentList(eventId);
                    setupAdapter();
                }
            }).start();
        } catch (Exception exc) {
            System.out.print("Error in loading comments");
            exc.printStackTrace();
        }
    }

    /**
     * Set the adapter
     */
    private void setupAdapter() {
        // Views may only be touched on the UI thread, and both the loader and the sender call this
        // from worker threads.
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Returning early means no adapter is created, and the input is not cleared, while
                // the list is null or empty.
                if(comments == null || comments.size() == 0){
                    commentsView.setVisibility(View.GONE);
                    txtEventCommentEmpty.setVisibility(View.VISIBLE);
                    return;
                } else {
                    commentsView.setVisibility(View.VISIBLE);
                    txtEventCommentEmpty.setVisibility(View.GONE);
                }
                // One adapter is kept and its list swapped, so a later reload or send refreshes it
                // in place.
                if(commentsAdapter == null) {
                    commentsAdapter = new CommentsAdapter(mActivity, comments, "EventCommentsFragment", mActivity.getSupportFragmentManager());
                }else{
                    commentsAdapter.comments = comments;
                }
                commentsAdapter.notifyDataSetChanged();
                commentsView.setAdapter(commentsAdapter);
                // This clears the input after every refresh, both after loading and after a send.
                laySendComment.getEditText().setText(null);
                // The list is non-empty here, so the index is at least 0. It scrolls to the last
                // item in sorted order.
                commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Get the comments of the event
     * @param eventId ID of the event
     * @return The list of all comments of the event
     */
    private List<Comment> getCommentList(String eventId) {
        // This local instance shadows the field.
        UserServices us = new UserServices();
        List<Comment> commentList;
        if(memorialId != null){
            commentList = us.loadMemorialComments(memorialId, ca);
        } else {
            commentList = us.loadEventComments(eventId, ca);
        }
        if (commentList != null && commentList.size() != 0) {
            // Comments are put in Comment's natural order before display. The send path appends
            // new ones at the end.
            Collections.sort(commentList);
            return commentList;
        }
        return null;
    }

    /**
     * Create and load all comments of the event
     * @param inflater Inflate the view
     * @param container Container of the fragment
     * @param savedInstanceState Saved instance state
     * @return View of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        final View rootView = mActivity.getLayoutInflater().inflate(R.layout.fragment_event_comments, container, false);

        // Get the empty event comment text field
        txtEventCommentEmpty = rootView.findViewById(R.id.txtEventCommentEmpty);

        // Send button for the comments
        laySendComment = rootView.findViewById(R.id.laySendComment);

        // This starts empty so the send handler has a list before the first load returns.
        comments = new ArrayList<>();

        // Load all comments on the view
        commentsView = rootView.findViewById(R.id.lsvEventComments);

        commentsView.setLayoutManager(new LinearLayoutManager(getContext()));

        FrameLayout laySend = rootView.findViewById(R.id.frAddCommentToEvent);
        // The end icon of the text field works as the send button.
        laySendComment.setEndIconOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // If there is no internet
                if(!ca.hasInternetAccess()) {
                    // Check internet connection
                    ca.checkInternetConnection(mActivity);
                    return;
                }

                // Get all user data
                final String firstName = ca.getUserData("FirstName", "");
                String lastName = ca.getUserData("LastName", "");
                String userLoc = ca.getUserData("Location", "");

                // If any part of the profile is missing
                if(firstName == null || lastName == null || userLoc == null) {
                    // With part of the profile missing, the user is sent to update it and nothing
                    // is posted.
                    ca.updateProfile(mActivity);
                    return;
                }

                // Verify the comment field has some characters to send it
                if(laySendComment.getEditText().getText() == null || laySendComment.getEditText().getText().length() <= 0) {
                    // An empty field only shows a message; no thread is started.
                    ca.showMessage(rootView, getString(R.string.write_some_words));
                    return;
                }

                // The process of saving the comment
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Posting blocks on the network, so the whole send runs on a worker
                        // thread.
                        try {
                            // Get the text of the comment
                            String strComment = laySendComment.getEditText().getText().toString();
                            // Double quotes are removed, so neither the shown nor the sent text
                            // contains them.
                            strComment = strComment.replace("\"", "");
                            final Comment comment = new Comment();
                            String userAvatar = "";
                            // The avatar is attached only when the current user still matches the
                            // id read in onCreate. Otherwise it stays "".
                            if(ca.getUserId_2().equals(userId)){
                                if(ca.getUserData("ProfilePic", "") != ""){
                                    userAvatar = ca.getUserData("ProfilePic", "");
                                }
                            }
                            String username = ca.getUserData("FirstName", "") == null && ca.getUserData("LastName", "")== null ?"":(ca.getUserData("FirstName", "") + " " +  ca.getUserData("LastName", ""));
                            String userLocation = ca.getUserData("Location", "");

                            // Set the comment
                            comment.setComment_date(new Timestamp(DateUtils.getNow().getTime()));
                            comment.setComment_time(new Time(DateUtils.getNow().getTime()));
                            // -1 marks a comment not yet saved. The server id replaces it once
                            // writeComment or writeMemorial returns.
                            comment.setEvent_comment_id(-1L);
                            comment.setGender(0);
                            comment.setLikes(0);
                            comment.setLocation(userLocation);
                            // In memorial mode event_id holds the memorial id and the reply marker
                            // is -1; in event mode it is 0. Long.valueOf throws on a non-numeric
                            // id, which lands in the catch below before anything is sent.
                            if(memorialId != null) {
                                comment.setEvent_id(Long.valueOf(memorialId));
                                comment.setReply_to_comment(-1L);
                            } else {
                                comment.setEvent_id(Long.valueOf(eventId));
                                comment.setReply_to_comment(0L);
                            }
                            comment.setUser_avatar(userAvatar);
                            comment.setUser_comment(strComment);
                            comment.setUser_id(Long.valueOf(userId));
                            comment.setUser_name(username);
                            // getCommentList returns null for no comments, so a fresh list is made
                            // before appending.
                            if(comments == null || comments.size() == 0){
                                comments = new ArrayList<>();
                            }
                            // The comment is shown right away, before the server has accepted it.
                            comments.add(comment);
                            setupAdapter();
                            // The new comment's position is noted before the network call, so its
                            // id can be written back to that same entry. For example, with 3
                            // comments it sits at index 2.
                            int commentsLength = comments == null?1:comments.size();

                            // Get the ID of the new comment
                            Long commentId;
                            if(memorialId == null) {
                                // The event path sends event_id and the reply marker as strings.
                                // The memorial path sends eventId and memorialId separately.
                                commentId = us.writeComment(comment.getEvent_id().toString(), organizer, userId, strComment, comment.getReply_to_comment().toString(), ca);
                            } else {
                                commentId = us.writeMemorial(eventId, memorialId, organizer, userId, strComment, comment.getReply_to_comment().toString(), ca);
                            }
                            // Update the ID of the comment. A comment the service did not save
                            // (no id) is taken off the list, and the user is told.
                            if (commentId == null) {
                                mActivity.runOnUiThread(() -> {
                                    comments.remove(commentsLength - 1);
                                    setupAdapter();
                                });
                                ca.showMessage(rootView, getString(R.string.comments_not_posted));
                                return;
                            }
                            comments.get(commentsLength - 1).setEvent_comment_id(commentId);
                        } catch (Exception exe) {
                            // Any other failure ends the send with only a stack trace. A comment
                            // already added stays in the list with id -1.
                            exe.printStackTrace();
                        }

                    }
                }).start();
            }
        });

        // Load the comments and return the main view
        loadAllComments();
        // Return the inflated view of the fragment
        return rootView;
    }
}
