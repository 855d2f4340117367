/*
 * Shows a list of event comments with author name, avatar, location, date and like count, and
 * handles liking, profile opening and reporting for each one. onBindViewHolder fills each row,
 * loads the avatar with Glide and attaches click handlers for text expansion and likes.
 * ViewHolder.onClick sends taps on the name or avatar to the user's profile and taps on the report
 * icon to reportUser. reportUser asks for confirmation before starting the report screen. The ca
 * helper field is shared: bind and reportUser both replace it, and the click handlers use
 * whichever helper was set last.
 */
package com.taldadex.hamro.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.ReportViolationActivity;
import com.taldadex.hamro.UserProfileFragment;
import com.taldadex.hamro.data.model.Comment;
import com.taldadex.hamro.data.model.CommentActions;
import com.taldadex.hamro.services.UserServices;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * Public and shared with the caller, because the constructor stores the caller's list object
     * itself.
     */
    public List<Comment> comments = new ArrayList<>();
    Context context;
    CommonActivity ca;
    String callerFragment;
    private ItemClickListener mClickListener;
    /**
     * Rebuilt on each call to reportUser, so it only holds the most recent report dialog's
     * settings.
     */
    AlertDialog.Builder builder;
    private FragmentManager fragmentManager;

    public CommentsAdapter(Context context, List<Comment> data, String callerFragment, FragmentManager fragmentManager) {
        this.mInflater = LayoutInflater.from(context);
        this.comments = data;
        this.context = context;
        this.callerFragment = callerFragment;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view ;
        // The "ViewEventsDetailsFragment" caller gets the summarized layout and any other caller
        // gets the full one; callerFragment must not be null, since equals is called on it.
        if(this.callerFragment.equals("ViewEventsDetailsFragment"))
            view = mInflater.inflate(R.layout.comment_summarized_view, parent, false);
        else
            view = mInflater.inflate(R.layout.comment_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public long getItemId(int position){
        // Uses the comment id as the row id, so each id should be unique if stable ids are turned
        // on.
        return comments.get(position).getEvent_comment_id();
    }

    public void add(Comment comment){
        comments.add(comment);
        // Rebinds every row so the appended comment shows at the end.
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        Comment comment = comments.get(position);
        Boolean isPersian = Locale.getDefault().getLanguage().toLowerCase().contains("fa");
        Long userId = 0L;
        if(comments.size()<1)
            return;
        ca = new CommonActivity(this.context);
        // Refreshes the shared ca helper on every bind, so the like and profile handlers use a
        // helper built from this adapter's context.
        userId = Long.valueOf(ca.getUserId_2());
        if (comment == null){
            return;
        }else{
            try {
                viewHolder.txtCommentIdComments.setText(comment.getEvent_comment_id().toString());
                viewHolder.txtCommentLikes.setText(comment.getLikes().toString());
                // A comment that is not a reply shows an empty reply id.
                viewHolder.txtCommentReplyToId.setText(comment.getReply_to_comment() == null ? "" : comment.getReply_to_comment().toString());

                // Persian is chosen when the default language code contains "fa". The date is
                // shown as the Persian day and month name plus the first five characters of the
                // time's text, so a time printed as 14:30:00 is shown as 14:30.
                if(isPersian){
                    PersianCalendar pCmtDate = new PersianCalendar();
                    pCmtDate.setTime(comment.getComment_date());
                    viewHolder.txtCommentDateComments.setText(pCmtDate.getPersianDay()+" "+pCmtDate.getPersianMonthName()+" "+comment.getComment_time().toString().substring(0,5));
                }
                else {
                    // Uses day and short month name in the default locale plus the same
                    // five-character time, for example "05 Mar 14:30".
                    SimpleDateFormat myDateFormat = new SimpleDateFormat("dd MMM");
                    viewHolder.txtCommentDateComments.setText(myDateFormat.format(comment.getComment_date())+" "+comment.getComment_time().toString().substring(0,5));
                }

                viewHolder.txtUserLocationComment.setText(comment.getLocation());
                viewHolder.txtUserNameComment.setText(comment.getUser_name());
                viewHolder.txtUserGenderComment.setText(comment.getGender().toString());
                viewHolder.txtUserIdComment.setText(comment.getUser_id().toString());
                viewHolder.txtUserComment.setText(comment.getUser_comment());

                // A missing avatar, or the literal text "null", gets the placeholder image and no
                // network load.
                if (comment.getUser_avatar() == null || ("null").equals(comment.getUser_avatar())) {

                    Glide.with(context)
                            .load(R.drawable.ic_members_no_image)
                            .listener(requestListener)
                            .error(Glide.with(viewHolder.imgCommentUserAvatar).load(R.drawable.ic_members_no_image))
                            .into(viewHolder.imgCommentUserAvatar);
                } else {
                    // Builds the thumbnail address from the author's user id and avatar file name;
                    // if loading fails, the error request shows the same placeholder.
                    Glide.with(context)
                            .load("https://www.images.example/G/Pe/" + comment.getUser_id().toString() + "/Thumb/" + comment.getUser_avatar())
                            .listener(requestListener)
                            .error(Glide.with(viewHolder.imgCommentUserAvatar).load(R.drawable.ic_members_no_image))
                            .into(viewHolder.imgCommentUserAvatar);
                }

                viewHolder.txtUserComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Tapping the comment toggles it: an ellipsized comment expands to at most
                        // ten lines, and an expanded one collapses back to two lines that end in
                        // an ellipsis.
                        TextView tv = (TextView) v;
                        if (tv.getEllipsize() != null)
                        {
                            //expand text view
                            tv.setEllipsize(null);
                            tv.setMaxLines(10);
                        }
                        else
                        {
                            //collapse text view
                            tv.setEllipsize(TextUtils.TruncateAt.END);
                            tv.setLines(2);
                            tv.setMaxLines(2);
                        }

                    }
                });

                viewHolder.txtLikeAComment.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no internet, the helper's connection check is shown and no like is
                        // sent.
                        if(!ca.hasInternetAccess()){
                            ca.checkInternetConnection(v);
                            return;
                        }
                        UserServices userServices = new UserServices();
                        // Sends the LIKE action with the author id, the current user id, the event
                        // id and the comment id; the result decides the message shown below.
                        Long res = userServices.commentAction(CommentActions.LIKE.getValue().toString(),comment.getUser_id().toString(),ca.getUserId_2(),comment.getEvent_id().toString(),comment.getEvent_comment_id().toString(),ca);
                        if(res > 0){
                            ca.showMessage(v,context.getString(R.string.you_liked_the_comment));
                            // The count is read before the model is updated, so both lines add one
                            // to the old value; for example 4 likes shows 5 and the model is also
                            // set to 5, which keeps later rebinds in step.
                            viewHolder.txtCommentLikes.setText(String.valueOf(comment.getLikes() + 1));
                            comment.setLikes(comment.getLikes() + 1);
                            return;
                        }
                        // -1 means the user has already liked this comment
                        if(res == -1){
                            ca.showMessage(v,context.getString(R.string.you_have_liked_this_comment));
                            return;
                        }

                    }
                });

            }catch (Exception exp){
                // Any failure while binding is printed, and the row keeps whatever fields were set
                // before it.
                exp.printStackTrace();
            }
        }
    }

    /**
     * Loads name plus ".png" from the app's assets as a Drawable and returns null if the file
     * cannot be opened.
     */
    public Drawable getIcon(String name) {
        AssetManager am = context.getAssets();
        InputStream inputStream;
        try {
            inputStream = am.open(name+".png");
            return Drawable.createFromStream(inputStream, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The author name, avatar, report icon and whole row all use the same onClick, which tells
     * them apart by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imgCommentUserAvatar;
        ImageView imgReportComment;
        TextView txtCommentIdComments;
        TextView txtCommentLikes;
        TextView txtCommentReplyToId;
        TextView txtCommentDateComments;
        TextView txtUserLocationComment;
        TextView txtUserNameComment;
        TextView txtUserGenderComment;
        TextView txtUserIdComment;
        TextView txtLikeAComment;
        TextView txtReplyToAComment;
        TextView txtUserComment;

        ViewHolder(View itemView) {
            super(itemView);

            imgCommentUserAvatar = itemView.findViewById(R.id.imgCommentUserAvatar);
            imgReportComment = itemView.findViewById(R.id.imgReportComment);
            txtCommentIdComments = itemView.findViewById(R.id.txtCommentIdComments);
            txtCommentLikes = itemView.findViewById(R.id.txtCommentLikes);
            txtCommentReplyToId = itemView.findViewById(R.id.txtCommentReplyToId);
            txtCommentDateComments = itemView.findViewById(R.id.txtCommentDateComments);
            txtUserLocationComment = itemView.findViewById(R.id.txtUserLocationComment);
            txtUserNameComment = itemView.findViewById(R.id.txtUserNameComment);
            txtUserGenderComment = itemView.findViewById(R.id.txtUserGenderComment);
            txtUserIdComment = itemView.findViewById(R.id.txtUserIdComment);
            txtLikeAComment = itemView.findViewById(R.id.txtLikeAComment);
            txtReplyToAComment = itemView.findViewById(R.id.txtReplyToAComment);
            txtUserComment = itemView.findViewById(R.id.txtUserComment);

            txtUserNameComment.setOnClickListener(this);
            imgCommentUserAvatar.setOnClickListener(this);
            imgReportComment.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // The external listener gets every tap, including taps on the name, avatar and
                // report icon, before the built-in handling below.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
            if(view.getId() == R.id.txtUserNameComment || view.getId() == R.id.imgCommentUserAvatar){
                // The profile is opened for the user id text bound into this row, and the context
                // must be a DashboardActivity for the cast to work.
                ca.openFragment((DashboardActivity) context,UserProfileFragment.newInstance(txtUserIdComment.getText().toString()),"USER_PROFILE_COMMENT");
            }
            if(view.getId() == R.id.imgReportComment){
                // The comment id is read from the row's bound text, so reporting uses the id of
                // the comment shown in this row.
                reportUser(view,txtCommentIdComments.getText().toString());
            }
        }

    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    /**
     * Both callbacks return false, so Glide still does its usual handling, such as showing the
     * error image after a failure; this listener only logs the failure message.
     */
    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            Log.d("CommentsAdapter", "Glide: " + e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    private void reportUser(View view,String comment_id){
        // Builds a fresh helper, which also replaces the shared ca field used by later taps.
        ca = new CommonActivity(context);

        // an incomplete profile must be updated before reporting
        if (ca.getUserData("FirstName", "") == null || ca.getUserData("LastName", "") == null || ca.getUserData("Location", "") == null) {
            ca.updateProfile((DashboardActivity) context);
            return;
        }

        builder = new AlertDialog.Builder((DashboardActivity) context, R.style.AlertDialogCustom);
        builder.setTitle(context.getString(R.string.report_violation));
        builder.setMessage(context.getString(R.string.are_you_sure));
        builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On confirmation, the report screen is started with the comment id and the object
                // name "Comment" as extras.
                Intent intent = new Intent((DashboardActivity) context, ReportViolationActivity.class);
                intent.putExtra("OBJECT_ID", comment_id);
                intent.putExtra("OBJECT_NAME", "Comment");
                ((DashboardActivity) context).startActivity(intent);
            }
        });
        builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons can only be fetched after show(), so the colours are set only after the
        // dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.primaryTextColor));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.primaryTextColor));
    }
}
