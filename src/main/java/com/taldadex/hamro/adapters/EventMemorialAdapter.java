/*
 * Shows a list of Memorial items in a RecyclerView, binding each one to a memorial_view row, and
 * turns taps on a row into actions: an image dialog for the avatar, an app-invite share, a like
 * toggle, a comments fragment, and a popup menu to report or delete. The memorials list, the
 * context and fm are shared by the adapter and its ViewHolder. onClick reads memorial, user and
 * event ids back from the row's TextViews, so onBindViewHolder must have written them first.
 * Liking changes the in-memory item and the count text before the request goes to EventServices.
 */
package com.taldadex.hamro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.EventCommentsFragment;
import com.taldadex.hamro.ImageDialog;
import com.taldadex.hamro.MyFile;
import com.taldadex.hamro.R;
import com.taldadex.hamro.ReportViolationActivity;
import com.taldadex.hamro.data.model.GalleryStatus;
import com.taldadex.hamro.data.model.Memorial;
import com.taldadex.hamro.data.model.MemorialStatus;
import com.taldadex.hamro.services.EventServices;
import com.taldadex.hamro.services.GalleryServices;
import com.taldadex.hamro.utils.DateUtils;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class EventMemorialAdapter extends RecyclerView.Adapter<EventMemorialAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list reference, so later changes to the caller's list show up
     * here. Binding, getItem, getItemCount and likeMemorial all index into it by adapter position.
     */
    public List<Memorial> memorials = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Cast to FragmentActivity for dialogs, intents and fragment opening, so it must be a
     * FragmentActivity or those taps throw ClassCastException.
     */
    Context context;
    /**
     * Passed to ImageDialog.display when a row's avatar is tapped.
     */
    FragmentManager fm;

    /**
     * Logs Glide load failures. Both callbacks return false, so Glide keeps its default handling:
     * the error request still shows the placeholder, and a loaded image is still set into the
     * view.
     */
    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            Log.d("EventMemorialAdapter", "Glide: " + e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    // data is passed into the constructor
    public EventMemorialAdapter(Context context, List<Memorial> data, FragmentManager fm) {
        this.mInflater = LayoutInflater.from(context);
        this.memorials = data;
        this.context = context;
        this.fm = fm;
    }

    // inflates the row layout from xml when needed
    @Override
    public EventMemorialAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.memorial_view, parent, false);
        return new EventMemorialAdapter.ViewHolder(view);
    }

    // binds the data to TextView in each row
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(EventMemorialAdapter.ViewHolder holder, int position) {
        Memorial memorial = memorials.get(position);
        // A default language code containing "fa" selects Persian calendar formatting for the
        // date.
        Boolean isPersian = Locale.getDefault().getLanguage().toLowerCase().contains("fa");

        holder.memorialName.setText(memorial.getAvatarCaption());
        // These TextViews hold the ids that onClick later parses with Long.valueOf or passes on as
        // strings, so they must receive plain numeric text here.
        holder.memorialId.setText(String.valueOf(memorial.getMemorialId()));
        holder.userName.setText(memorial.getUserName());
        holder.userId.setText(memorial.getUserId().toString());
        holder.memorialEventId.setText(memorial.getEventId().toString());
        holder.memorialLiked.setText(memorial.getLiked().toString());
        if(isPersian) {
            holder.memorialLikes.setText(memorial.getMemorialLikes() + " " + context.getString(R.string.likes));
        }else {
            holder.memorialLikes.setText(memorial.getMemorialLikes() + " " + context.getString(R.string.likes));
        }
        if(isPersian) {
            holder.memorialComments.setText(memorial.getMemorialComments() + " " + context.getString(R.string.comments));
        }else {
            holder.memorialComments.setText(memorial.getMemorialComments() + " " + context.getString(R.string.comments));
        }

        Calendar currentCal = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(memorial.getMemorialDate());

        // A second calendar converts the same memorial date to Persian year, month, day and
        // weekday.
        PersianCalendar persianDate = new PersianCalendar();
        persianDate.setTime(memorial.getMemorialDate());

        String dateStr;
        if(isPersian) {
            // The year is shown only when the memorial falls in a different Persian year from
            // today. A memorial from last year reads weekday, day, month and year; one from this
            // year leaves the year off.
            if (persianDate.getPersianYear() != new PersianCalendar().getPersianYear()) { //different year
                dateStr = persianDate.getPersianWeekDayName() + " " + persianDate.getPersianDay() + " " + persianDate.getPersianMonthName() + " " + persianDate.getPersianYear();
            } else {
                dateStr = persianDate.getPersianWeekDayName() + " " + persianDate.getPersianDay() + " " + persianDate.getPersianMonthName();
            }
        }else{
            // Non-Persian dates always include the year, formatted in the default locale as
            // weekday abbreviation, two-digit day and short month name, followed by a separate
            // four-digit year.
            dateStr =  new SimpleDateFormat("E dd MMM").format(memorial.getMemorialDate()) + " " + new SimpleDateFormat("yyyy").format(memorial.getMemorialDate());
        }
        holder.memorialDate.setText(dateStr);
        // Double quotes are stripped from the location's string form before display.
        holder.memorialLocation.setText(memorial.getLocation().toString().replace("\"", ""));
        String currMemorialTime = "";
        // A null value or the literal text "null" both count as no time. Otherwise the time needs
        // at least five characters, and a value such as "HH:mm:ss" is cut down to "HH:mm".
        if(memorial.getMemorialTime() != null && !memorial.getMemorialTime().equals("null")) {
            // keep only hours and minutes
            currMemorialTime = memorial.getMemorialTime().substring(0, 5);
        }

        holder.memorialTime.setText(currMemorialTime);
        // With an avatar, the thumbnail URL is built from the event id and memorial name. The
        // error request shows the placeholder if that load fails. The catch only sees exceptions
        // thrown while the request is being built, not failures of the asynchronous load.
        if(memorial.getMemorialAvatar() != null && !"null".equals(memorial.getMemorialAvatar())) {
            try {

                Glide.with(context).
                        load("https://www.media-host.example/G/Ev/" + memorial.getEventId().toString() + "/Thumb/" + memorial.getMemorialName())
                        .listener(requestListener)
                        .error(Glide.with(holder.memorialAvatar).load(R.drawable.ic_image_placeholder))
                        .into(holder.memorialAvatar);
            } catch (Exception ex) {
                Log.d("MemorialAdapter (130): ", "Error on loading image: https://www.media-host.example/G/Ev/" + memorial.getEventId().toString() + "/" + memorial.getMemorialName());
            }
        }else{
            // Loading the placeholder explicitly also replaces any image left behind in a recycled
            // row.
            Glide.with(holder.memorialAvatar).load(R.drawable.ic_image_placeholder).into(holder.memorialAvatar);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return memorials.size();
    }

    /**
     * Asks an incomplete profile to be filled in first. Otherwise it confirms, then starts
     * ReportViolationActivity with the memorial id as OBJECT_ID and "MEMORIAL" as OBJECT_NAME.
     * Nothing happens on "no" beyond closing the dialog.
     */
    private void reportMemorial(CommonActivity ca, String memorialId) {
        if (ca.getUserData("FirstName", "") == null || ca.getUserData("LastName", "") == null || ca.getUserData("Location", "") == null) {
            ca.updateProfile((FragmentActivity) context);

        } else {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder((FragmentActivity) context, R.style.AlertDialogCustom);
            alertDialog.setTitle(context.getString(R.string.report_violation));
            alertDialog.setMessage(context.getString(R.string.are_you_sure));
            alertDialog.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent reportViolationIntent = new Intent((FragmentActivity) context, ReportViolationActivity.class);
                    reportViolationIntent.putExtra("OBJECT_ID", memorialId);
                    reportViolationIntent.putExtra("OBJECT_NAME", "MEMORIAL");
                    ((FragmentActivity)context).startActivity(reportViolationIntent);
                }
            });
            alertDialog.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();

            // Button colours are set after show(), because getButton returns the buttons only once
            // the dialog has built them.
            alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(context.getResources().getColor(R.color.primaryTextColor));

            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(context.getResources().getColor(R.color.primaryTextColor));
        }
    }

    /**
     * Shares an invitation to the app, not the memorial itself. It puts an HTML body and a
     * plain-text string resource in the same ACTION_SEND intent so the receiving app can use
     * either, then starts it through a chooser.
     */
    public void shareMemorial() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/html");
        // Add data to the intent, the receiving app will decide what to do
        // with it.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share));
        // Share short text message.
        shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml("<html><body>" + "<p>Hamro is a meeting and journey social media. I'm inviting you to download the app at any android app store:<br/>" + "<a href=\"https://cafebazaar.ir/app/com.taldadex.hamro\">Download Hamro</a></p>" + "</body></html>"));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app));
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
    }

    /**
     * Without internet access it only prompts for a connection and stops. With an incomplete
     * profile it prompts for the profile. Otherwise it toggles the like of the item at position
     * and writes the new count into likedText.
     */
    public void likeMemorial(Long memorialId, TextView likedText, int position, CommonActivity ca) {

        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection((FragmentActivity) context);
            return;
        }

        if (ca.getUserData("FirstName", "") == null || ca.getUserData("LastName", "") == null || ca.getUserData("Location", "") == null) {
            ca.updateProfile((FragmentActivity) context);
        } else {

            // The count is read before toggling so both branches adjust from the same value.
            Integer likes = getItem(position).getMemorialLikes();

            EventServices eventServices = new EventServices();
            MemorialStatus.LIKE.getValue();
            // A liked value above zero means already liked, so it becomes an unlike. For example,
            // 4 likes with liked=1 become liked=0 and 3 likes, while 4 likes with liked=0 become
            // liked=1 and 5 likes.
            if (memorials.get(position).getLiked() > 0) {
                MemorialStatus.DISLIKE.getValue();
                getItem(position).setLiked(0);
                getItem(position).setMemorialLikes(likes -1);
            }else {
                getItem(position).setLiked(1);
                getItem(position).setMemorialLikes(likes + 1);
            }
            likedText.setText(getItem(position).getMemorialLikes() + " " + context.getString(R.string.likes));
            // Sent after the local change, passing the user id twice, the event id, the new liked
            // flag as text, the current time twice and the memorial id.
            eventServices.likeMemorial(ca.getUserId_2(), getItem(position).getEventId().toString(), ca.getUserId_2(), getItem(position).getLiked().toString(), DateUtils.getNow().toString(), DateUtils.getNow().toString(), getItem(position).getMemorialId().toString(), ca);

        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Several of these views are found and given click listeners but are never filled in by
         * onBindViewHolder.
         */
        ImageView memorialAvatar, userAvatar, imgShareMemorial, imgMemorialComments,imgMemorialLikes;
        TextView avatarCaption, memorialName, memorialLikes, memorialId, memorialDate, memorialLocation, memorialTime, memorialDesc, memorialComments, isPrivate, userName, memorialMenu,
                userId, memorialEventId, memorialLiked;

        ViewHolder(View itemView) {
            super(itemView);
            memorialAvatar = itemView.findViewById(R.id.imgMemorialAvatar);
            userAvatar = itemView.findViewById(R.id.imgUserAvatar);
            memorialName = itemView.findViewById(R.id.txtMemorialName);
            memorialLikes = itemView.findViewById(R.id.txtMemorialLikes);
            memorialLiked = itemView.findViewById(R.id.txtMemorialLiked);
            memorialDate = itemView.findViewById(R.id.txtMemorialDate);
            memorialComments = itemView.findViewById(R.id.txtMemorialComments);
            memorialId = itemView.findViewById(R.id.txtMemorialId);
            memorialLocation = itemView.findViewById(R.id.txtMemorialLocation);
            memorialTime = itemView.findViewById(R.id.txtMemorialTime);
            isPrivate = itemView.findViewById(R.id.txtMemorialIsPrivate);
            memorialDesc = itemView.findViewById(R.id.txtMemorialDesc);
            avatarCaption = itemView.findViewById(R.id.txtMemorialAvatarCaption);
            userId = itemView.findViewById(R.id.txtMemorialUserId);
            userName = itemView.findViewById(R.id.txtMemorialUserName);
            imgShareMemorial = itemView.findViewById(R.id.imgShareMemorial);
            imgMemorialComments = itemView.findViewById(R.id.imgMemorialComments);
            memorialMenu = itemView.findViewById(R.id.txtMemorialMenu);
            imgMemorialLikes = itemView.findViewById(R.id.imgMemorialLikes);
            memorialEventId = itemView.findViewById(R.id.txtMemorialEventId);

            // itemView is registered too, so the external listener hears taps anywhere on the row,
            // not just on the action views.
            memorialAvatar.setOnClickListener(this);
            imgShareMemorial.setOnClickListener(this);
            memorialComments.setOnClickListener(this);
            imgMemorialLikes.setOnClickListener(this);
            memorialLikes.setOnClickListener(this);
            imgMemorialComments.setOnClickListener(this);
            memorialMenu.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            // The external listener, if set, is told about every tap before the built-in actions
            // below run.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());

            // Each tap builds a fresh CommonActivity around the adapter's context for profile,
            // user-id and navigation helpers.
            CommonActivity ca = new CommonActivity(context);

            if (view.getId() == memorialAvatar.getId()) {
                MyFile myFile = new MyFile();
                // The file name comes from the list item, while the caption and ids come from the
                // row's bound TextViews.
                myFile.setName(memorials.get(getAbsoluteAdapterPosition()).getMemorialName());
                myFile.setCaption(memorialName.getText().toString());
                myFile.setId(Long.valueOf(memorialId.getText().toString()));
                myFile.setCreatedBy(Long.valueOf(userId.getText().toString()));
                ImageDialog.display(fm, myFile, ca.getUserId_2(), memorialEventId.getText().toString());

            }

            if (view.getId() == imgShareMemorial.getId()) {
                shareMemorial();
            }

            // Both the like icon and the like count text toggle the like, and the count view
            // receives the updated text.
            if (view.getId() == imgMemorialLikes.getId() || view.getId() == memorialLikes.getId()) {
                likeMemorial(Long.valueOf(memorialId.getText().toString()), memorialLikes, getAbsoluteAdapterPosition(), ca);
            }

            if (view.getId() == memorialComments.getId() || view.getId() == imgMemorialComments.getId()) {
                // Opens the comments fragment for this memorial with its id, event id, caption and
                // the current user id, under the tag "MEMORIALS".
                ca.openFragment(((FragmentActivity) context), EventCommentsFragment.newInstance(memorialId.getText().toString(), memorialEventId.getText().toString(), memorialName.getText().toString(), ca.getUserId_2()), "MEMORIALS");
            }

            if (view.getId() == memorialMenu.getId()) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.getMenuInflater().inflate(R.menu.menu_memorial_item, popup.getMenu());
                // The first entry of menu_memorial_item is hidden unless the row's user id equals
                // the current user's id.
                if (!Objects.equals(getItem(getAbsoluteAdapterPosition()).getUserId(), Long.valueOf(ca.getUserId_2()))) {
                    popup.getMenu().getItem(0).setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returns true only for the two known entries, marking the click as
                        // handled.
                        if (item.getItemId() == R.id.menuReportMemorial) {
                            reportMemorial(ca, memorialId.getText().toString());
                            return true;
                        }else if (item.getItemId() == R.id.menuDeleteMemorial) {
                            deleteMemorial(ca, memorialId.getText().toString());
                            return true;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        }

        /**
         * Confirms, then asks GalleryServices to set the memorial's status to DELETED. The
         * adapter's list and rows are not changed here.
         */
        private void deleteMemorial(CommonActivity ca, String memorialId) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder((FragmentActivity) context, R.style.AlertDialogCustom);
            alertDialog.setTitle(context.getString(R.string.delete));
            alertDialog.setMessage(context.getString(R.string.are_you_sure));
            alertDialog.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GalleryServices galleryServices = new GalleryServices();
                    galleryServices.updateImageStatus(memorialId, GalleryStatus.DELETED.getValue().toString(), ca);

                }
            });
            alertDialog.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();

            alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(context.getResources().getColor(R.color.primaryTextColor));

            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(context.getResources().getColor(R.color.primaryTextColor));
        }
    }

    // convenience method for getting data at click position
    Memorial getItem(int id) {
        return memorials.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stays null until setClickListener is called, which is why onClick checks it before use.
     */
    private ItemClickListener mClickListener;
}
