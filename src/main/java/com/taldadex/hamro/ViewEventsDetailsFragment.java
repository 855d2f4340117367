/*
 * Shows one event's details: title, description, address, organizer, start and end dates, start
 * time, avatar image, a short attendee grid and the latest comments. onCreateView loads the event
 * through UserServices and fills the views, then starts two background threads that fetch
 * attendees and comments and post the trimmed lists back to the UI thread. The loaded event and
 * the organizer's userId decide which buttons and menu items stay visible. The join, invite,
 * report, share, map, edit and cancel handlers all read the shared event, eventId and ca, so they
 * depend on onCreateView having loaded the event first.
 */
package com.taldadex.hamro;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.taldadex.hamro.adapters.AttendeeAdapter;
import com.taldadex.hamro.adapters.CommentsAdapter;
import com.taldadex.hamro.data.model.AttendStatus;
import com.taldadex.hamro.data.model.Attendee;
import com.taldadex.hamro.data.model.Comment;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.services.EventServices;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ViewEventsDetailsFragment extends BaseFragment {

    public static final String className = "ViewEventsDetailsFragment";
    /**
     * Static, so it is shared by every instance: whichever newInstance ran last decides where the
     * toolbar's back arrow leads.
     */
    static Boolean myEvents = false;
    FrameLayout frmBottomSheet, frmEventDetails;
    BottomSheetBehavior sheetBehavior;
    Toolbar toolbar;
    TextView txtEventNameView, txtOrganizedBy, txtViewAllAttendees, txtEventTime, txtComments, txtEventDate,
            txtEventLocationDetail, txtNumberOfAttendees, txtEventEndDate, txtEventDesc;
    Button btnJoinEvent, btnInviteToEvent, btnChangeEventPhoto, btnEventMemorial;
    RecyclerView eventAttView, eventCommentsView;
    ImageView imgShareEvent, imgDateToDate, imgEventAttendees, btnOpenMap, imgEventDetails;
    LinearLayout layEventDetails, layAllComments;
    AttendeeAdapter eventAttsAdapter;
    CommentsAdapter eventCommentsAdapter;
    ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Starts empty so loadEventAtt hides the grid until the background fetch replaces it with at
     * most five attendees.
     */
    List<Attendee> atts = new ArrayList<>();
    /**
     * Stays empty unless the event has an avatar; it is passed on to EventAttendeesFragment as the
     * image source.
     */
    String imgSrc = "";
    List<Comment> comments = new ArrayList<>();
    /**
     * Null when loading fails or when onCreateView returned early while offline; the handlers that
     * open comments and attendees check for this.
     */
    Event event;
    String eventId, eventName;
    /**
     * Organizer id taken from the loaded event and compared as a string with ca.getUserId_2() to
     * tell the owner from other users; it stays null if the event did not load, so the owner
     * checks are skipped.
     */
    Long userId;
    CommonActivity ca;
    /**
     * One builder is reused by the cancel and report dialogs, so each use sets its title, message
     * and both buttons again before create().
     */
    AlertDialog.Builder builder;

    /**
     * Only logs Glide load failures; returning false from both callbacks lets Glide go on to set
     * the image or its error drawable on the target.
     */
    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            Log.d("ViewEventsDetailsActivity", "Glide: " + e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    /**
     * Passes the event id through the arguments bundle, which onCreate reads under the same
     * EVENT_ID key, and resets the static myEvents to false.
     */
    public static ViewEventsDetailsFragment newInstance(String eventID) {
        ViewEventsDetailsFragment fragment = new ViewEventsDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EVENT_ID", eventID);
        myEvents = false;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the one-argument factory, but sets the shared myEvents flag so the back arrow
     * returns to MyEventsFragment when it is true.
     */
    public static ViewEventsDetailsFragment newInstance(String eventID, Boolean fromMyEvents) {
        ViewEventsDetailsFragment fragment = new ViewEventsDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EVENT_ID", eventID);
        myEvents = fromMyEvents;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the event id before any view exists and creates the CommonActivity helper used for
     * user id, connectivity checks, messages and navigation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            eventId = getArguments().getString("EVENT_ID");
        }
        ca = new CommonActivity(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates through the host activity's inflater; mActivity must already be set by
        // BaseFragment at this point.
        View rootView = mActivity.getLayoutInflater().inflate(R.layout.fragment_view_events_details, container, false);
        toolbar = rootView.findViewById(R.id.toolbarViewEvent);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        // Back navigation opens a fresh list fragment instead of popping the back stack; which one
        // depends on the static myEvents flag.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!myEvents) {
                    ca.openFragment(mActivity, EventsFragment.newInstance(ca.getUserId_2()), "EVENTS");
                } else if (myEvents) {
                    ca.openFragment(mActivity, MyEventsFragment.newInstance(ca.getUserId_2()), "MY_EVENTS");
                }
            }
        });
        toolbar.inflateMenu(R.menu.menu_view_events_details);

        // Toolbar menu clicks go to onOptionsItemSelected, so toolbar items and any options-menu
        // items share one switch.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);

        builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogCustom);

        // When offline, the helper is asked to handle the connection check and no view is
        // returned, so none of the views or listeners below are set up.
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
            return null;
        }
        imgEventAttendees = rootView.findViewById(R.id.imgEventAttendees);
        btnOpenMap = rootView.findViewById(R.id.btnOpenMap);
        txtViewAllAttendees = rootView.findViewById(R.id.txtViewAllAttendees);
        txtNumberOfAttendees = rootView.findViewById(R.id.txtNumberOfAttendees);
        txtEventDesc = rootView.findViewById(R.id.txtEventDesc);
        txtEventNameView = rootView.findViewById(R.id.txtEventNameView);
        txtOrganizedBy = rootView.findViewById(R.id.txtOrganizedBy);
        txtEventDate = rootView.findViewById(R.id.txtEventDateView);
        txtEventEndDate = rootView.findViewById(R.id.txtEventEndDateView);
        txtEventTime = rootView.findViewById(R.id.txtEventTimeView);
        txtEventLocationDetail = rootView.findViewById(R.id.txtEventLocationDetail);
        txtNumberOfAttendees = rootView.findViewById(R.id.txtNumberOfAttendees);
        txtComments = rootView.findViewById(R.id.txtComments);
        imgEventDetails = rootView.findViewById(R.id.imgEventDetails);
        imgDateToDate = rootView.findViewById(R.id.imgDateToDate);
        frmEventDetails = rootView.findViewById(R.id.frmEventDetails);

        layEventDetails = rootView.findViewById(R.id.lay_event_details_view);
        shimmerFrameLayout = rootView.findViewById(R.id.shimmer_events_details_view);
        eventAttView = rootView.findViewById(R.id.event_att_list_view);
        // Attendees are laid out in two columns; with at most five shown this gives up to three
        // rows.
        eventAttView.setLayoutManager(new GridLayoutManager(getContext(), 2));


        layAllComments = rootView.findViewById(R.id.layAllComments);
        imgShareEvent = rootView.findViewById(R.id.imgShareEvent);
        imgShareEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEvent();
            }
        });
        eventCommentsView = rootView.findViewById(R.id.event_comments_list_view);
        eventCommentsView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The icon, the "view all" text and the count text all open the same full attendee list.
        imgEventAttendees.setOnClickListener(this::openEventAttendees);
        txtViewAllAttendees.setOnClickListener(this::openEventAttendees);
        txtNumberOfAttendees.setOnClickListener(this::openEventAttendees);
        layAllComments.setOnClickListener(this::openEventComments);

        //CALL THIS METHOD TO GET THE EVENT DETAILS FROM THE SERVER
        event = new UserServices().getEventDetails(eventId, ca.getUserId_2(), ca);
        // Everything inside this block needs the loaded event; if it is null the shimmer
        // placeholder stays visible and the details layout is never shown.
        if (event != null) {
            eventName = event.getEventName();
            userId = event.getUserId();
            txtEventNameView.setText(event.getEventName());
            txtEventDesc.setText(event.getEventDesc());
            // getJSONProperty returns the JSON form of the value, so a string comes wrapped in
            // double quotes; they are stripped here before display.
            txtEventLocationDetail.setText(getJSONProperty(event.getLocation(), "postal_address").replace("\"", ""));
            txtOrganizedBy.setText(event.getOrganizedBy());
            // SEND REQUEST FOR GETTING EVENT ATTS HERE
            getEventAttList();
            // SEND REQUEST FOR GETTING EVENT COMMENTS HERE
            getEventCommentsList();
            btnChangeEventPhoto = rootView.findViewById(R.id.btnChangeEventPhoto);
            btnJoinEvent = rootView.findViewById(R.id.btnJoinEvent);
            btnJoinEvent.setOnClickListener(this::joinEvent);
            btnChangeEventPhoto.setOnClickListener(this::changePhoto);
            btnInviteToEvent = rootView.findViewById(R.id.btnInviteToEvent);
            btnInviteToEvent.setOnClickListener(this::inviteFriends);
            btnEventMemorial = rootView.findViewById(R.id.btnEventMemorial);

            // The memorial button is wired here but starts hidden; it becomes visible only for a
            // past event the user has joined.
            btnEventMemorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ca.openFragment(mActivity, ViewEventMemorialsFragment.newInstance(event.getEventId().toString(), ca.getUserId_2()), "MEMORIALS");
                }
            });

            // The avatar can arrive as the literal text "null" as well as a real null, so both are
            // treated as having no image.
            if (event!=null && event.getEventAvatar() != null && !"null".equals(event.getEventAvatar())) {
                // The image path is built from the event id and the avatar file name and is kept
                // for the attendee screen.
                imgSrc = "https://media.events-app.example/G/Ev/" + event.getEventId().toString() + "/" + event.getEventAvatar();
                // Loads the avatar asynchronously; on failure the listener logs the error and the
                // placeholder drawable is shown.
                Glide.with(getContext()).
                        load("https://media.events-app.example/G/Ev/" + event.getEventId().toString() + "/" + event.getEventAvatar())
                        .listener(requestListener)
                        .error(R.drawable.ic_image_placeholder)
                        .error(Glide.with(imgEventDetails).load(R.drawable.ic_image_placeholder))
                        .into(imgEventDetails);
                // The background is cleared once an avatar is requested, so only the loaded image
                // or the placeholder shows.
                imgEventDetails.setBackground(null);
            }
            // Non-owner: the change-photo button is hidden and the join button's label shows the
            // user's current state. Owner: the join button is hidden instead.
            if (userId != null && btnChangeEventPhoto != null && !userId.toString().equals(ca.getUserId_2())) {
                btnChangeEventPhoto.setVisibility(View.GONE);
                // A positive joint value means the current user has already joined, so the button
                // offers to leave.
                if (event.getJoint() > 0) {
                    btnJoinEvent.setText(getString(R.string.leave));
                } else if (event.getNumberOfAttendees() >= 6) {
                    btnJoinEvent.setText(getString(R.string.filled_out));
                }
            } else {
                btnJoinEvent.setVisibility(View.GONE);
            }

            // A non-null cancellation marks a cancelled event: join and invite are hidden and a
            // cancelled overlay is drawn over the details frame.
            if (btnJoinEvent != null && btnInviteToEvent != null && event != null && event.getEventCanceled()!=null) {
                btnJoinEvent.setVisibility(View.GONE);
                btnInviteToEvent.setVisibility(View.GONE);
                frmEventDetails.setForeground(mActivity.getDrawable(R.drawable.cancelled_prev_ui));
            }

            // Works out when the event ends: the end date plus the end time if one is given,
            // otherwise the end date alone.
            if (event.getEventEndDate() != null) {
                Date date = new Date();
                if (event.getEventEndTime() != null && !"null".equals(event.getEventEndTime())) {
                    // The end time is split on the colon, so "21:15" passes hour 21 and minute 15
                    // to DateUtils.getDate.
                    date.setTime(DateUtils.getDate(event.getEventEndDate(), Integer.valueOf(event.getEventEndTime().split(":")[0]), Integer.valueOf(event.getEventEndTime().split(":")[1])));
                } else {
                    date.setTime(event.getEventEndDate().getTime());
                }
                // Once the event has ended, no more joining, inviting or photo changes are
                // offered.
                if (date.before(DateUtils.getNow())) {
                    btnChangeEventPhoto.setVisibility(View.GONE);
                    btnJoinEvent.setVisibility(View.GONE);
                    btnInviteToEvent.setVisibility(View.GONE);
                    // The memorial button appears only when joint is exactly 1, so it shows only
                    // to users who joined the event.
                    if (event.getJoint() != null && event.getJoint() == 1) {
                        btnEventMemorial.setVisibility(View.VISIBLE);
                    }
                }
            }
            Calendar startCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            startCalendar.setTime(event.getEventStartDate());
            // An event without an end date ends on its start date, so only the start is shown.
            endCalendar.setTime(event.getEventEndDate() == null ? event.getEventStartDate() : event.getEventEndDate());

            // Persian calendar copies of the start and end are used both for the Persian text and
            // for the end-after-start comparison in either language.
            PersianCalendar etCalendar = new PersianCalendar();
            etCalendar.setTime(endCalendar.getTime());
            PersianCalendar stCalendar = new PersianCalendar();
            stCalendar.setTime(event.getEventStartDate());

            String startEDate = "";
            String endDate = "";

            // Any default language code containing "fa" switches the date text to the Persian
            // calendar.
            Boolean isFa = (Locale.getDefault().getLanguage().toLowerCase().contains ("fa"));

            if(isFa) {
                // The Persian year is left out when the start falls in the current Persian year;
                // otherwise it is added after the month name.
                startEDate = stCalendar.getPersianYear() == new PersianCalendar().getPersianYear() ? stCalendar.getPersianWeekDayName() + " " + stCalendar.getPersianDay() + " " + stCalendar.getPersianMonthName()
                        : stCalendar.getPersianWeekDayName() + " " + stCalendar.getPersianDay() + " " + stCalendar.getPersianMonthName() + " " + stCalendar.getPersianYear();

                // The end date is shown only when it is later than the start; an event without an
                // end date compares equal and leaves endDate empty.
                if (etCalendar.after(stCalendar)) {
                    endDate = etCalendar.getPersianYear() == new PersianCalendar().getPersianYear() ? etCalendar.getPersianWeekDayName() + " " + etCalendar.getPersianDay() + " " + etCalendar.getPersianMonthName()
                            : etCalendar.getPersianWeekDayName() + " " + etCalendar.getPersianDay() + " " + etCalendar.getPersianMonthName() + " " + etCalendar.getPersianYear();
                }
            } else
            {
                // Gives the short weekday, two-digit day and short month name, then the four-digit
                // year, using the default locale.
                startEDate = new SimpleDateFormat("E dd MMM").format(event.getEventStartDate()) + " "
                        + new SimpleDateFormat("yyyy").format(event.getEventStartDate());

                // Reaching this branch means the end date was later than the start, so
                // getEventEndDate() is non-null here.
                if (etCalendar.after(stCalendar)) {
                    endDate = new SimpleDateFormat("E dd MMM").format(event.getEventEndDate()) + " "
                            + new SimpleDateFormat("yyyy").format(event.getEventEndDate());
                }
            }



            txtEventDate.setText(startEDate);
            // The end date text and the arrow icon between the two dates appear only when an end
            // date was built.
            if (!endDate.equals("")) {
                txtEventEndDate.setText(endDate);
                txtEventEndDate.setVisibility(View.VISIBLE);
                imgDateToDate.setVisibility(View.VISIBLE);
            }

            String time;
            // An empty, null or literal "null" start time shows a single space instead of a time.
            if ("".equals(event.getEventStartTime()) || "null".equals(event.getEventStartTime()) || event.getEventStartTime() == null || !(event.getEventStartTime().length() > 0)) {
                time = " ";
            } else {
                // Keeps the hours and minutes, so "18:30:00" becomes " 18:30"; the time must be at
                // least five characters long.
                time = " " + event.getEventStartTime().substring(0, 5);
            }

            txtEventTime.setText(time);
            // These counts come from the event record, not from the trimmed attendee and comment
            // lists.
            txtNumberOfAttendees.setText(event.getNumberOfAttendees() + " " + getString(R.string.persons_going));
            txtComments.setText(event.getEventComments() + " " + getString(R.string.comments));
            // Swaps the shimmer placeholder for the filled details layout.
            layEventDetails.setVisibility(View.VISIBLE);
            shimmerFrameLayout.setVisibility(View.GONE);
            txtEventLocationDetail.setOnClickListener(this::openMap);
            btnOpenMap.setOnClickListener(this::openMap);
        }

        // Hides the first two menu items from anyone other than the organizer; onCreateOptionsMenu
        // applies the same rules.
        if (userId != null && !userId.toString().equals(ca.getUserId_2())) {
            toolbar.getMenu().getItem(0).setVisible(false);
            toolbar.getMenu().getItem(1).setVisible(false);
        }

        //DISABLE THE MENU ITEM CANCEL
        if (event!=null && event.getEventCanceled()!=null) {
            toolbar.getMenu().getItem(1).setVisible(false);
        }
        return rootView;
    }

    /**
     * Builds the attendee grid adapter from atts, or hides the grid when there are no attendees.
     */
    private void loadEventAtt() {
        try {
            if (atts == null || atts.size() == 0) {
                eventAttView.setVisibility(View.GONE);
                return;
            }
            eventAttView.setVisibility(View.VISIBLE);
            // Falls back to mActivity when the fragment is no longer attached and getActivity()
            // returns null; any exception here is printed and ignored.
            eventAttsAdapter = new AttendeeAdapter(
                    getActivity() == null ? mActivity : getActivity(), atts, (getActivity() == null ? mActivity : getActivity()).getSupportFragmentManager(), "ViewEventsDetailsFragment");
            eventAttView.setAdapter(eventAttsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches attendees off the UI thread and posts the result back to it, because views may only
     * be touched on the UI thread.
     */
    private void getEventAttList() {
        new Thread(new Runnable() {
            public void run() {
                final List<Attendee> allEventAtt = new EventServices().loadEventAttendees(eventId, ca);
                // Sorting uses the Attendee class's own ordering.
                if (allEventAtt != null && allEventAtt.size() > 0)
                    Collections.sort(allEventAtt);
                // A null result leaves atts as it was, but loadEventAtt still runs so the grid's
                // visibility matches the current list.
                mActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        if (allEventAtt != null) {
                            // Keeps the first five in sorted order: 12 attendees show 5, while 3
                            // attendees show all 3.
                            atts = allEventAtt.subList(0, Math.min(allEventAtt.size(), 5));
                        }
                        loadEventAtt();
                    }

                });
            }
        }).start();
    }

    /**
     * Create adapter for event comments
     */
    private void loadEventComments() {
        // With no comments the list is hidden and no adapter is created.
        if (comments == null || comments.size() == 0) {
            eventCommentsView.setVisibility(View.GONE);
            return;
        }
        eventCommentsView.setVisibility(View.VISIBLE);
        // The fragment's name is passed so the adapter can tell which screen it is used on.
        eventCommentsAdapter = new CommentsAdapter(mActivity, comments, "ViewEventsDetailsFragment", mActivity.getSupportFragmentManager());
        eventCommentsView.setAdapter(eventCommentsAdapter);
    }

    /**
     * Fetches comments on a worker thread and shows the last three in sorted order on the UI
     * thread.
     */
    private void getEventCommentsList() {
        new Thread(new Runnable() {
            public void run() {
                final List<Comment> allEventComments = new UserServices().loadEventComments(eventId, ca);
                if (allEventComments != null && allEventComments.size() > 0)
                    Collections.sort(allEventComments);
                mActivity.runOnUiThread(new Runnable() {

                    public void run() {
                        if (allEventComments != null && allEventComments.size() > 0) {
                            // Takes the last three in sorted order: 7 comments give subList(4, 7),
                            // and 2 comments give subList(0, 2).
                            comments = allEventComments.subList(Math.max(allEventComments.size() - 3, 0), allEventComments.size());
                            // Reversing puts the last-sorted comment first, so with 7 comments the
                            // order shown is indices 6, 5, 4.
                            Collections.reverse(comments);
                        }
                        loadEventComments();
                    }

                });
            }
        }).start();
    }

    /**
     * Returns the property's JSON text, or null when the object or property is missing, since the
     * exception is caught and printed.
     */
    String getJSONProperty(JsonNode jsonObj, String property) {
        String res = null;
        try {
            // toString() keeps the JSON quoting, so a string value Park comes back as "Park" with
            // its quotes.
            res = jsonObj.get(property).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads the event location's geom.coordinates array and returns null if any part is missing or
     * malformed.
     */
    LatLng getGeom(JsonNode jsonObj) {
        LatLng res = null;
        try {
            JsonNode geom = event.getLocation().get("geom");
            JsonNode coordinates = geom.get("coordinates");
            // The first array element goes into the latitude argument and the second into the
            // longitude argument.
            res = new LatLng(coordinates.get(0).asDouble(), coordinates.get(1).asDouble());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    //---Open event on Google Map---
    public void openMap(View view) {
        com.mapbox.mapboxsdk.geometry.LatLng geom = getGeom(event.getLocation());
        // The geo query puts the LatLng's longitude first, which is the second coordinate, then
        // its latitude, which is the first, followed by the URI-encoded place name in parentheses.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + geom.getLongitude() + "," + geom.getLatitude() + "(" + Uri.encode(getJSONProperty(event.getLocation(), "name")) + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricts the intent to a single map app package instead of letting the user pick a
        // handler.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    //---Edit event---
    public void editEvent() {
        // Needs userId, so it must only run after the event has loaded; it is reached from the
        // menu and from the change-photo button.
        EditEventFragment editEvent = EditEventFragment.newInstance(userId.toString(), eventId);
        FragmentTransaction transitionOne = getParentFragmentManager().beginTransaction();
        // add() puts the editor on top of this fragment in the same container instead of replacing
        // it.
        transitionOne.add(R.id.main_content, editEvent, "EDIT_EVENT");
        // The edit screen is never put on the back stack, so Back does not return from it to this
        // fragment.
        transitionOne.disallowAddToBackStack();
        transitionOne.commit();

    }

    //---Open the event organizer's profile---
    public void openUserProfile(View view) {
        // Opens the organizer's profile by user id.
        Intent myIntent = new Intent(getContext(), ProfileActivity.class);
        myIntent.putExtra("USER_ID", event.getUserId());
        this.startActivity(myIntent);
        // Finishes the host activity after starting the profile, so returning goes past this
        // screen.
        mActivity.finish();
    }

    //---Open the event_comments page---
    public void openEventComments(View view) {
        // Comments cannot open until the event has loaded, because the organizer id comes from it.
        if (event == null) {
            return;
        } else {
            ca.openFragment(mActivity, EventCommentsFragment.newInstance(eventId, eventName, event.getUserId().toString()), "EVENT_COMMENTS");
        }
    }

    //---Open complete list of attendees---
    public void openEventAttendees(View view) {
        // The attendees open only after the event details have loaded.
        if (event == null) {
            return;
        }
        // The header data is copied from the texts already shown, so the attendee screen repeats
        // the same formatted name, place, date, time and count.
        EventAttendeesFragment eva = EventAttendeesFragment.newInstance(
                userId.toString(),
                eventId,
                eventName,
                txtEventLocationDetail.getText().toString(),
                txtEventDate.getText().toString(),
                txtEventTime.getText().toString(),
                txtNumberOfAttendees.getText().toString(),
                imgSrc);

        FragmentTransaction transitionOne = getParentFragmentManager().beginTransaction();
        // replace() plus addToBackStack lets Back return from the attendee list to these details.
        transitionOne.replace(R.id.main_content, eva);
        transitionOne.addToBackStack(null);
        transitionOne.commit();
    }

    //---Join or leave the event---
    public void joinEvent(View view) {
        // Joins when the user is not in the event and leaves when they are. The button is disabled
        // during the work and enabled again on every exit path.
        Button btn = (Button) view;
        Boolean done = false;
        btn.setEnabled(false);

        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
            btn.setEnabled(true);
            return;
        }
        // Any of first name, last name or location coming back null sends the user to complete
        // their profile first; invite and report use the same check.
        Object firstName = ca.getUserData("FirstName", "");
        Object lastName = ca.getUserData("LastName", "");
        Object location = ca.getUserData("Location", "");
        if (firstName == null || lastName == null || location == null) {
            ca.updateProfile(mActivity);
            btn.setEnabled(true);
            return;
        }

        EventServices es = new EventServices();
        Integer attStatus = AttendStatus.ACCEPTED.getValue();
        String msg;

        // The screen changes before the server call: the label, joint flag and count are updated
        // locally for leaving.
        if (event.getJoint() > 0) {
            attStatus = AttendStatus.CANCELED.getValue();
            btn.setText(R.string.join);
            event.setJoint(0);
            msg = getString(R.string.leave_event);
            // The decremented count is shown first and then stored, so both use the same old value
            // minus one.
            txtNumberOfAttendees.setText(event.getNumberOfAttendees() - 1 + " " + getString(R.string.persons_going));
            event.setNumberOfAttendees(event.getNumberOfAttendees() - 1);
            // A count still at six or more after leaving sets the full label; for example 7 before
            // leaving becomes 6 and the label shows the full text.
            if (event.getNumberOfAttendees() >= 6) {
                btnJoinEvent.setText(getString(R.string.filled_out));
            }
        } else {
            // At six or more attendees a join is refused without a message, and the button is
            // enabled again.
            if (event.getNumberOfAttendees() >= 6) {
                btn.setEnabled(true);
                return;
            }
            event.setJoint(1);
            btn.setText(R.string.leave);
            msg = getString(R.string.join_request_sent);
            txtNumberOfAttendees.setText(event.getNumberOfAttendees() + 1 + " " + getString(R.string.persons_going));
            event.setNumberOfAttendees(event.getNumberOfAttendees() + 1);
        }

        // Sends the current user, the organizer, the event and the status code as strings; the
        // outcome of the call is not checked here.
        es.joinEvent(ca.getUserId_2(), event.getUserId().toString(), eventId, attStatus.toString(), getContext());

        ca.showMessage(view, msg);
        // Reloads the attendee grid so it reflects the change.
        getEventAttList();
        btn.setEnabled(true);
    }

    /**
     * Changing the photo goes through the full event editor.
     */
    public void changePhoto(View view) {
        editEvent();
    }

    public void showBottomSheetDialog(View view) {
        // The tag comes from the new fragment itself, which has not been shown yet.
        BottomSheetFragment bottomSheetDialog = new BottomSheetFragment();
        bottomSheetDialog.show(mActivity.getSupportFragmentManager(), bottomSheetDialog.getTag());
    }

    //---Expand or collapse the bottom sheet---
    public void toggleBottomSheet(View view) {
        // Any state other than expanded, including collapsed, hidden or dragging, expands the
        // sheet; only an expanded sheet collapses.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void inviteFriends(View view) {
        // Inviting needs a complete profile, checked the same way as in joinEvent.
        Object firstName = ca.getUserData("FirstName", "");
        Object lastName = ca.getUserData("LastName", "");
        Object location = ca.getUserData("Location", "");
        if (firstName == null || lastName == null || location == null) {
            ca.updateProfile(mActivity);
            return;
        }
        // The inviting user and the event are passed to the invite screen.
        Intent i = new Intent(getContext(), InviteFriendsToEventActivity.class);
        i.putExtra("USER_ID", ca.getUserId_2());
        i.putExtra("EVENT_ID", eventId);
        startActivity(i);
    }

    public void shareEvent() {
        // Shares a fixed invitation to the app rather than details of this event.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/html");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_event));
        // The HTML extra is given as styled text parsed by Html.fromHtml.
        shareIntent.putExtra(android.content.Intent.EXTRA_HTML_TEXT,
                (Html.fromHtml(
                        "<html><body><p>Hamro is a meeting and journey social media. I'm inviting you to download the app at any android app store:<br/><a href=\"https://cafebazaar.ir/app/com.taldadex.hamro\">Download Hamro</a></p></body></html>"
                )));
        // A plain-text version from string resources is added for apps that ignore the HTML extra.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app));

        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_event)));
    }

    /**
     * Applies the same visibility rules as onCreateView: non-owners lose the first two items and a
     * cancelled event loses the second.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        mActivity.getMenuInflater().inflate(R.menu.menu_view_events_details, menu);
        if (userId != null && !userId.toString().equals(ca.getUserId_2())) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }

        if (event!=null && event.getEventCanceled()!=null) {
            menu.getItem(1).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles toolbar and options-menu items; unknown ids fall through to the superclass
        // result.
        switch (item.getItemId()) {
            case R.id.action_event_edit:
                editEvent();
                break;
            case R.id.action_event_cancel:
                // Cancelling asks for confirmation first; only the positive button calls
                // cancelEvent, with the name view as the anchor for its message.
                builder.setTitle(getString(R.string.cancel_event));
                builder.setMessage(getString(R.string.are_you_sure));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelEvent(txtEventNameView);
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                // Button colors are set after show() because AlertDialog creates its buttons only
                // when shown; getButton returns null before that.
                final AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primaryTextColor));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primaryTextColor));
                break;

            case R.id.action_event_report:
                reportEvent();
                break;
            case R.id.action_event_share:
                shareEvent();
                break;
            default:
                break;
        }
        // Returns the superclass result whether or not an item was handled above.
        return super.onOptionsItemSelected(item);
    }

    private void reportEvent() {
        // Reporting needs a complete profile, checked the same way as in joinEvent.
        Object firstName = ca.getUserData("FirstName", "");
        Object lastName = ca.getUserData("LastName", "");
        Object location = ca.getUserData("Location", "");
        if (firstName == null || lastName == null || location == null) {
            ca.updateProfile(mActivity);
            return;
        }
        // Overwrites whatever the shared builder held from an earlier cancel dialog.
        builder.setTitle(getString(R.string.report_violation));
        builder.setMessage(getString(R.string.are_you_sure));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Identifies the reported object by event id and the type label EVENT.
                Intent myIntent = new Intent(mActivity, ReportViolationActivity.class);
                myIntent.putExtra("OBJECT_ID", eventId);
                myIntent.putExtra("OBJECT_NAME", "EVENT");
                startActivity(myIntent);

            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primaryTextColor));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primaryTextColor));

    }

    public void cancelEvent(View view) {
        // When offline, nothing is sent and the connection check is shown instead.
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
            return;
        }
        // The cancel request runs on a worker thread and the confirmation is posted back to the UI
        // thread.
        new Thread(new Runnable() {
            public void run() {
                EventServices es = new EventServices();
                es.cancelEvent(eventId, ca);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The passed view anchors the message; the cancelled overlay and hidden
                        // buttons are not applied until the details are loaded again.
                        ca.showMessage(view, getString(R.string.cancel_event_sent));

                    }
                });
            }
        }).start();
    }
}
