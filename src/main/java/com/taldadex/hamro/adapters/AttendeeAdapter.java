/*
 * Lists event attendees in a RecyclerView. The row layout depends on which screen created the
 * adapter. Each bind fills in name, ids, gender, a localized attend date, location and an avatar
 * loaded with Glide. A tapped row first notifies the optional click listener, then opens that
 * attendee's profile. The click uses the CommonActivity stored during binding and the user id text
 * written into the row.
 */
package com.taldadex.hamro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.UserProfileFragment;
import com.taldadex.hamro.data.model.Attendee;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AttendeeAdapter extends RecyclerView.Adapter<AttendeeAdapter.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list. add() and every bind then work on that
     * same list object.
     */
    List<Attendee> attendees = new ArrayList<Attendee>();
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;
    FragmentManager fragmentManager;
    /**
     * The value "ViewEventsDetailsFragment" selects the summarized row layout; any other value
     * selects the full one.
     */
    String callerFragment;

    /**
     * Reassigned on every bind and read by the row click handler, so a click works only after at
     * least one row has been bound.
     */
    CommonActivity ca;

    // data is passed into the constructor
    public AttendeeAdapter(Context context, List<Attendee> attendees, FragmentManager fragmnetManager, String callerFragment) {
        this.mInflater = LayoutInflater.from(context);
        this.attendees = attendees;
        this.context = context;
        this.fragmentManager = fragmnetManager;
        this.callerFragment = callerFragment;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view;

            // If the name comparison throws, for example on a null callerFragment, the catch below
            // falls back to the full attendee layout.
            if (callerFragment.equals("ViewEventsDetailsFragment"))
                view = mInflater.inflate(R.layout.attendee_summarized_view, parent, false);
            else
                view = mInflater.inflate(R.layout.attendee_view, parent, false);

            return new ViewHolder(view);

        } catch (Exception e) {
            e.printStackTrace();
            View view = mInflater.inflate(R.layout.attendee_view, parent, false);
            return new ViewHolder(view);
        }

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return attendees.size();
    }

    @Override
    public long getItemId(int position) {
        // The attendee id, unboxed, serves as the row id.
        return attendees.get(position).getAttendee_id();
    }

    public void add(Attendee attendee) {
        attendees.add(attendee);
        // notifyDataSetChanged rebinds every row, not only the appended one.
        notifyDataSetChanged();
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Attendee attendee = attendees.get(position);

        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase();
        // True when the default locale's language code contains "fa". That selects Persian
        // calendar dates below.
        Boolean isPersian = lang.contains("fa");

        if (attendees.size() < 1)
            return;

        ca = new CommonActivity(context);
        Long userId = Long.valueOf(ca.getUserId_2());

        if (attendee != null) {
            // Any exception while binding is printed and swallowed. The row may then keep values
            // left over from the item it showed before being recycled.
            try {
                holder.user_name.setText(attendee.getUser_name());

                holder.user_id.setText(attendee.getUser_id().toString());

                holder.gender.setText(String.valueOf(attendee.getGender()));

                if (isPersian) {
                    // In a Persian locale the date shows as the Persian day number followed by the
                    // month name. Otherwise it uses "dd MMM" in the default locale, for example
                    // "07 Mar" in English.
                    PersianCalendar pdate = new PersianCalendar();
                    pdate.setTime(attendee.getAttend_date());

                    holder.attend_date.setText(pdate.getPersianDay() + " " + pdate.getPersianMonthName());
                } else
                    holder.attend_date.setText(new SimpleDateFormat("dd MMM").format(attendee.getAttend_date()));

                holder.attendee_id.setText(attendee.getAttendee_id().toString());

                holder.gender.setText(attendee.getGender().toString());

                // A location containing the text "null" anywhere counts as missing, and the view
                // is then cleared.
                if ((attendee.getLocation() != null) && (!attendee.getLocation().contains("null"))) {
                    holder.location.setText(attendee.getLocation());
                } else {
                    holder.location.setText("");
                }

                // The literal text "null" counts as no avatar. A valid avatar loads a thumbnail
                // path built from the user id and the avatar file name. If loading fails, the
                // error request shows the no-image drawable.
                if ((attendee.getAvatar() != null) && (!"null".equals(attendee.getAvatar()))) {

                    Glide.with(context)
                            .load("https://www.media-server.example/G/Pe/" + attendee.getUser_id().toString() + "/Thumb/" + attendee.getAvatar())
                            .listener(requestListener)
                            .error(Glide.with(holder.attendeeAvatar).load(R.drawable.ic_members_no_image))
                            .into(holder.attendeeAvatar);

                } else {

                    // The placeholder is loaded through Glide too, which replaces any image a
                    // recycled row was still showing.
                    Glide.with(context)
                            .load(R.drawable.ic_members_no_image)
                            .listener(requestListener)
                            .error(Glide.with(holder.attendeeAvatar).load(R.drawable.ic_members_no_image))
                            .into(holder.attendeeAvatar);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Failures are only logged. Both callbacks return false, so Glide carries on with its normal
     * handling: it shows the error image on failure and sets the loaded drawable on success.
     */
    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

            Log.d(AttendeeAdapter.class.getSimpleName(), "Glide: " + e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

            return false;
        }
    };


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView gender;
        ImageView attendeeAvatar;
        TextView user_name;
        TextView location;
        TextView user_id;
        TextView attendee_id;
        TextView attend_date;
        TextView event_id;
        TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            gender = itemView.findViewById(R.id.txtAttendeeGender);
            attendeeAvatar = itemView.findViewById(R.id.imgAttendeeAvatar);
            user_name = itemView.findViewById(R.id.txtAttendeeName);
            location = itemView.findViewById(R.id.txtAttendeeLocation);
            user_id = itemView.findViewById(R.id.txtAttendeeUserId);
            attendee_id = itemView.findViewById(R.id.txtAttendeeId);
            attend_date = itemView.findViewById(R.id.txtAttendeeRequestDate);
            event_id = itemView.findViewById(R.id.txtAttendId);
            status = itemView.findViewById(R.id.txtAttendeeUserStatus);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener gets the position first. The profile is then opened by the user id that
            // onBindViewHolder wrote into the row, under the tag "USER_PROFILE". The cast requires
            // the adapter's context to be a FragmentActivity.
            if (mClickListener != null) mClickListener.onItemClick(view, getBindingAdapterPosition());

            TextView userId = view.findViewById(R.id.txtAttendeeUserId);

            ca.openFragment((FragmentActivity) AttendeeAdapter.this.context, UserProfileFragment.newInstance(userId.getText().toString()),  "USER_PROFILE");
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
