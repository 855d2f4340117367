/*
 * Binds a list of events to rows inflated from the event_view layout and opens an event's details
 * when a row is tapped. On each bind, the device's default language decides between
 * Persian-calendar text with Farsi labels and default-locale date formatting. The bind then fills
 * the name, the hidden id, the attendee count, the start date and an optional end date, the
 * location, the start time, the thumbnail, and a marker shown once the event has ended. A tap
 * first notifies the optional ItemClickListener. It then reads the event id back from the row and
 * swaps in a ViewEventsDetailsFragment through the FragmentManager given to the constructor.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldadex.hamro.R;
import com.taldadex.hamro.ViewEventsDetailsFragment;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.utils.DateUtils;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list reference, so the adapter
     * shows whatever that list holds when it binds.
     */
    List<Event> events = new ArrayList<>();
    /**
     * Read at click time: when true, the details fragment is created with the two-argument
     * newInstance that also receives this flag.
     */
    public Boolean myEvents = false;
    Context context;
    FragmentManager fm;

    public EventsAdapter(Context context, List<Event> data, FragmentManager fm) {
        // mInflater is final and declared further down, so it has to be assigned here before any
        // view holder is created.
        this.mInflater = LayoutInflater.from(context);
        this.events = data;
        this.context = context;
        this.fm = fm;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.event_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Event event = events.get(position);
        Boolean loadFarsi = false;
        // Any language code containing "fa" switches the row to Farsi text, and the check runs
        // again on every bind.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if(lang.contains("fa"))
            loadFarsi = true;
        // Holders are recycled, so the end-date view and range icon are hidden first and shown
        // again only when this event has an end date to display.
        holder.eventEndDate.setVisibility(View.GONE);
        holder.imgDateToDate.setVisibility(View.GONE);
        holder.eventName.setText(event.getEventName());
        // The id is written into a row view so that onClick can read it back without looking up
        // the list position.
        holder.eventId.setText(String.valueOf(event.getEventId()));
        if(loadFarsi)
            holder.eventAttendees.setText(String.valueOf(event.getNumberOfAttendees()) + "  شرکت کننده");
        else
            holder.eventAttendees.setText(String.valueOf(event.getNumberOfAttendees()) + "  Going");

        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        calStart.setTime(event.getEventStartDate());
        calEnd.setTime(event.getEventEndDate());

        // Both language branches use these Persian calendars to decide whether the end comes
        // strictly after the start.
        PersianCalendar persianEnd = new PersianCalendar();
        persianEnd.setTime(event.getEventEndDate());

        PersianCalendar persianCalendar = new PersianCalendar();
        persianCalendar.setTime(event.getEventStartDate());
        String txtDate = "";
        String txtEndDate = "";
        if (loadFarsi == true) {
            PersianCalendar persianCalendarToday = new PersianCalendar();

            // The year is only shown for dates outside the current year
            if (persianCalendar.getPersianYear() == persianCalendarToday.getPersianYear())
                txtDate = persianCalendar.getPersianWeekDayName() + " " + persianCalendar.getPersianDay() + " "
                        + persianCalendar.getPersianMonthName();
            else
                txtDate = persianCalendar.getPersianWeekDayName() + " " + persianCalendar.getPersianDay() + " "
                        + persianCalendar.getPersianMonthName() + " " + persianCalendar.getPersianYear();
            // The else below pairs with the inner year check, so when the end is not after the
            // start, txtEndDate stays empty and the range stays hidden.
            if (persianEnd.after(persianCalendar) == true )
                if (persianEnd.getPersianYear() == persianCalendarToday.getPersianYear())
                    txtEndDate = persianEnd.getPersianWeekDayName() + " " + persianEnd.getPersianDay() + " "
                            + persianEnd.getPersianMonthName();
                else
                    txtEndDate = persianEnd.getPersianWeekDayName() + " " + persianEnd.getPersianDay() + " "
                            + persianEnd.getPersianMonthName() + " " + persianEnd.getPersianYear();
        }
        else
        {
            // In the non-Farsi branch the year is always appended, using the pattern "E dd MMM"
            // followed by "yyyy" in the default locale.
            txtDate = new SimpleDateFormat("E dd MMM").format(event.getEventStartDate()) + " "
                    + new SimpleDateFormat("yyyy").format(event.getEventStartDate());
            if (persianEnd.after(persianCalendar) == true )
                txtEndDate = new SimpleDateFormat("E dd MMM").format(event.getEventEndDate()) + " "
                        + new SimpleDateFormat("yyyy").format(event.getEventEndDate());
        }


        holder.eventDate.setText(txtDate);
        // An empty end text means a single-date event, so the range views stay hidden.
        if(!txtEndDate.equals("")) {
            holder.eventEndDate.setText(txtEndDate);
            holder.eventEndDate.setVisibility(View.VISIBLE);
            holder.imgDateToDate.setVisibility(View.VISIBLE);
        }
        // The postal address's string form can include surrounding double quotes, and these are
        // removed before display.
        holder.eventLocation.setText(event.getLocation().get("postal_address").toString().replace("\"", ""));

        String strTime = "";
        // Only the first five characters are kept, so a time such as "18:30:00" shows as "18:30";
        // a null or literal "null" time leaves the text empty.
        if (event.getEventStartTime() != null && !event.getEventStartTime().equals("null"))
            strTime = event.getEventStartTime().substring(0,5);
        holder.eventTime.setText(strTime);
        // A thumbnail is requested only for a real avatar name. A failed load falls back to the
        // placeholder through the error request, and the else branch sets the placeholder so a
        // recycled row loses its old image.
        if (event.getEventAvatar() != null && !("null".equals(event.getEventAvatar()))) {
            try {
                Glide.with(context)
                        .load("https://www.media-host.example/G/Ev/" + event.getEventId().toString() + "/Thumb/" + event.getEventAvatar())
                        .listener(requestListener)
                        .error(Glide.with(holder.eventAvatar).load(R.drawable.ic_image_placeholder))
                        .into(holder.eventAvatar);

            }
            catch(Exception e)
            {
                // Only exceptions thrown while building the Glide request land here; failures
                // during loading are reported through requestListener instead.
                Log.d("EventAdapter (158): " , "Error on loading image: https://www.media-host.example/G/Ev/" + event.getEventId().toString() + "/" + event.getEventAvatar());
            }
        } else
            Glide.with(holder.eventAvatar)
                    .load(R.drawable.ic_image_placeholder)
                    .into(holder.eventAvatar);
        Date eventDate = null;

        // Mark the event as finished once its end date and time have passed
        if(event.getEventEndDate() != null) {
            // The end moment combines the end date with the end time when one exists. For "17:45",
            // split gives hour 17 and minute 45, which DateUtils.getDate applies to the end date.
            eventDate = new Date();
            if(event.getEventEndTime() != null && !("null").equals(event.getEventEndTime())) {
                eventDate.setTime(DateUtils.getDate(event.getEventEndDate(), Integer.valueOf(event.getEventEndTime().split(":")[0]), Integer.valueOf(event.getEventEndTime().split(":")[1])));
            }
            else
            {
                // Without an end time, the end date's own time value is used as the end moment.
                eventDate.setTime(event.getEventEndDate().getTime());
            }
            // The marker is hidden first and then shown only when the end moment is earlier than
            // DateUtils.getNow().
            holder.imgEventFinished.setVisibility(View.GONE);
            if(eventDate.before(DateUtils.getNow())) {
                holder.imgEventFinished.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    Event getItem(int id) {
        return events.get(id);
    }
    /**
     * Returning false from both callbacks lets Glide carry on with its normal handling, so the
     * error placeholder is still applied after a failure is logged.
     */
    RequestListener<Drawable> requestListener = new RequestListener<Drawable>()  {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            Log.d("EventsAdapter", "Glide: " + e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    private final LayoutInflater mInflater;
    /**
     * Set through setClickListener; when it is null, a tap only performs the navigation.
     */
    private ItemClickListener mClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView eventAvatar, imgDateToDate, imgEventFinished;
        TextView eventDate;
        TextView eventEndDate;
        TextView eventName;
        TextView eventId;
        TextView eventAttendees;
        TextView eventLocation;
        TextView eventTime;


        ViewHolder(View itemView) {
            super(itemView);
            eventAvatar = itemView.findViewById(R.id.imgEventAvatarDash);
            imgDateToDate = itemView.findViewById(R.id.imgDateToDate);
            eventName = itemView.findViewById(R.id.txtEventNameDash);
            eventAttendees = itemView.findViewById(R.id.txtEventAttendeesDash);
            eventDate = itemView.findViewById(R.id.txtEventDateDash);
            eventEndDate = itemView.findViewById(R.id.txtEventEndDateDash);
            eventId = itemView.findViewById(R.id.txtEventIdDash);
            eventLocation = itemView.findViewById(R.id.txtEventLocationDash);
            eventTime = itemView.findViewById(R.id.txtEventTimeDash);
            imgEventFinished = itemView.findViewById(R.id.imgEventFinished);
            // The finished marker starts hidden; onBindViewHolder shows it only for events whose
            // end has passed.
            imgEventFinished.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is notified before the fragment transaction, and navigation happens
            // whether or not a listener is set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            // The id comes from the hidden text that onBindViewHolder filled for this row.
            TextView eventIdTextView = view.findViewById(R.id.txtEventIdDash);
            Fragment viewEventFragment = null;
            if(myEvents)
                viewEventFragment = ViewEventsDetailsFragment.newInstance(eventIdTextView.getText().toString(), myEvents);
            else
                viewEventFragment = ViewEventsDetailsFragment.newInstance(eventIdTextView.getText().toString());
            // The details fragment replaces the contents of main_content, and the transaction is
            // added to the back stack so Back returns to the list.
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_content, viewEventFragment);
            ft.addToBackStack(null);
            ft.commit();

        }
    }


    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
