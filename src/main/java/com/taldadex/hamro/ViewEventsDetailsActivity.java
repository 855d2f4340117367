/*
 * Shows one event's details. onCreate reads the event id from the launching intent and fetches the
 * event on the calling thread. It then fills the header views and formats the date and time
 * ranges. It also starts two background threads that fetch attendees and comments and hand them to
 * the UI thread for their lists. Buttons, the options menu and its dialogs act on the fetched
 * event and on the current user's id from CommonActivity. Several navigation handlers finish this
 * activity after starting the next screen, and the back key returns to the dashboard.
 */
package com.taldadex.hamro;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ViewEventsDetailsActivity extends AppCompatActivity {
    TextView txtEventNameView, txtEventLocationDetail, txtOrganizedBy, txtEventDate, txtEventTime, txtNumberOfAttendees, txtComments;
    RecyclerView eventAttView;
    RecyclerView eventCommentsView;
    AttendeeAdapter eventAttsAdapter;
    CommentsAdapter eventCommentsAdapter;
    ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Fetched once in onCreate and read later by the menu, join, map and navigation handlers. It
     * stays null when there is no connection or the fetch returns null.
     */
    Event event;
    Button btnJoinEvent, btnInviteToEvent, btnChangeEventPhoto;
    /**
     * Organizer id from the fetched event. It is compared as a string with ca.getUserId_2() to
     * decide whether the current user owns the event.
     */
    Long userId;
    /**
     * imgSrc stays empty unless the event has an avatar. It is passed on as EVENT_AVATAR when the
     * attendee screen opens.
     */
    String eventName, eventId, imgSrc = "";
    CommonActivity ca;
    FrameLayout frmEventDetails, frmBottomSheet;
    LinearLayout layEventDetails;
    ImageView imgEventDetails;
    /**
     * One builder is shared by the cancel and report dialogs. Each menu action sets the title,
     * message and both buttons again before create(), which replaces the listeners left by the
     * previous dialog.
     */
    AlertDialog.Builder builder;

    BottomSheetBehavior sheetBehavior;

    /**
     * Both lists start empty, so the load methods hide their views when a fetch yields nothing.
     * They are later replaced by subList views of the fetched, sorted lists.
     */
    List<Attendee> atts = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_view_events_details);
        ca = new CommonActivity(getBaseContext());
        txtEventNameView = findViewById(R.id.txtEventNameView);
        txtOrganizedBy = findViewById(R.id.txtOrganizedBy);
        txtEventDate = findViewById(R.id.txtEventDateView);
        txtEventTime = findViewById(R.id.txtEventTimeView);
        txtEventLocationDetail = findViewById(R.id.txtEventLocationDetail);
        txtNumberOfAttendees = findViewById(R.id.txtNumberOfAttendees);
        txtComments = findViewById(R.id.txtComments);
        imgEventDetails = findViewById(R.id.imgEventDetails);
        frmEventDetails = findViewById(R.id.frmEventDetails);
        layEventDetails = findViewById(R.id.lay_event_details_view);
        shimmerFrameLayout = findViewById(R.id.shimmer_events_details_view);
        // The extra is turned into a string with toString(), so the id may arrive as any type. A
        // missing extra throws here.
        eventId = getIntent().getExtras().get("EVENT_ID").toString();
        builder = new AlertDialog.Builder(this);
        // Without a connection the activity stops here. The lists, buttons and event stay unset,
        // and the shimmer placeholder stays visible because it is only hidden at the end of the
        // success path.
        if(!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this);
            return;
        }
        eventAttView = findViewById(R.id.event_att_list_view);
        // Attendees are shown in a three-column grid and comments in a vertical list.
        eventAttView.setLayoutManager(new GridLayoutManager(this, 3));
        eventCommentsView = findViewById(R.id.event_comments_list_view);
        eventCommentsView.setLayoutManager(new LinearLayoutManager( this ));
        // This fetch runs on the calling thread and must return before any view is filled, unlike
        // the attendee and comment fetches started below.
        event = new UserServices().getEventDetails(eventId, ca.getUserId_2(), ca);
        if (event != null) {
            eventName = event.getEventName();
            userId = event.getUserId();
            txtEventNameView.setText(event.getEventName());
            // getJSONProperty returns JSON text, so a string value arrives wrapped in double
            // quotes; those quotes are stripped here.
            txtEventLocationDetail.setText(getJSONProperty(event.getLocation(), "postal_address").replace("\"", ""));
            txtOrganizedBy.setText(event.getOrganizedBy());
            // Both loaders start their own threads and return at once. Their results reach the
            // lists later through runOnUiThread.
            getEventAttList();
            getEventCommentsList();
            btnChangeEventPhoto = findViewById(R.id.btnChangeEventPhoto);
            btnJoinEvent = findViewById(R.id.btnJoinEvent);
            btnInviteToEvent = findViewById(R.id.btnInviteToEvent);

            // An avatar that is null or the string null is treated as no photo.
            if (event != null && event.getEventAvatar() != null && !"null".equals(event.getEventAvatar())) {
                // The image address is built from the event id and the avatar file name. It is
                // kept in imgSrc for openEventAttendees.
                imgSrc = "https://www.events-host.example/G/Ev/"+event.getEventId().toString()+ "/"+event.getEventAvatar();
                Glide.with(getBaseContext()).
                        load("https://www.events-host.example/G/Ev/"+event.getEventId().toString()+ "/"+event.getEventAvatar()).
                        listener(requestListener).
                        error(R.drawable.ic_image_placeholder).
                        error(Glide.with(imgEventDetails).load(R.drawable.ic_image_placeholder)).
                        into(imgEventDetails);
                // Clearing the background leaves only the drawable that Glide loads into the view.
                imgEventDetails.setBackground(null);
            }
            // The join button is shown only to users other than the organizer. It is hidden when
            // the ids match, when userId is null, or when the change-photo button is missing from
            // the layout. A positive getJoint() means the user has already joined, so the button
            // offers leaving instead.
            if (userId != null && btnChangeEventPhoto != null && !userId.toString().equals(ca.getUserId_2())) {
                if (event.getJoint() > 0) {
                    btnJoinEvent.setText((getString(R.string.leave)));
                }
            } else {
                btnJoinEvent.setVisibility(View.GONE);
            }

            // A non-null cancel marker hides both action buttons and overlays the details frame
            // with the cancelled drawable, whatever the join check above decided.
            if(btnJoinEvent != null && btnInviteToEvent != null && event != null && event.getEventCanceled() != null) {
                btnJoinEvent.setVisibility(View.GONE);
                btnInviteToEvent.setVisibility(View.GONE);
                frmEventDetails.setForeground( getDrawable( R.drawable.cancelled_prev_ui ) );
            }
            Calendar cal = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();
            cal.setTime(event.getEventStartDate());
            // An event without an end date ends on its start date, so one date is shown.
            calEnd.setTime(event.getEventEndDate() == null ? event.getEventStartDate() : event.getEventEndDate());

            // Both Persian calendars are built on this path, but they are only read when the
            // persian flag below is set.
            ir.hamsaa.persiandatepicker.util.PersianCalendar persianEndDate = new ir.hamsaa.persiandatepicker.util.PersianCalendar();
            persianEndDate.setTime(calEnd.getTime());
            ir.hamsaa.persiandatepicker.util.PersianCalendar persianStartDate = new ir.hamsaa.persiandatepicker.util.PersianCalendar();
            persianStartDate.setTime(event.getEventStartDate());
            // The flag is true when the default locale's language code contains fa.
            Boolean persian = Locale.getDefault().getLanguage().toLowerCase().contains("fa");
            String datestr = "";
            // The branch is chosen from the Gregorian year, month and day of cal and calEnd; the
            // persian flag only picks the wording. For example, a start on day 5 and an end on day
            // 7 of one month gives both weekdays and days, then the month and year once.
            if (cal.get(Calendar.YEAR) == calEnd.get(Calendar.YEAR)) {
                if (cal.get(Calendar.MONTH) == calEnd.get(Calendar.MONTH)) {
                    if (cal.get(Calendar.DAY_OF_MONTH) == calEnd.get(Calendar.DAY_OF_MONTH)) {
                        if (persian) {
                            datestr = persianStartDate.getPersianWeekDayName()+ " " +
                                    persianStartDate.getPersianDay()+ " " +
                                    persianStartDate.getPersianMonthName()+ " " +
                                    persianStartDate.getPersianYear();
                        }
                        else
                            datestr = new SimpleDateFormat("E ").format(event.getEventStartDate())+cal.get(Calendar.DAY_OF_MONTH)+" "+new SimpleDateFormat("MMM yyyy").format(event.getEventStartDate());
                    }
                    else {
                        if (persian)
                            datestr = persianStartDate.getPersianWeekDayName()+ " " +
                                    persianStartDate.getPersianDay()+ ", " +
                                    persianEndDate.getPersianWeekDayName()+ " " +
                                    persianEndDate.getPersianDay()+ " " +
                                    persianStartDate.getPersianMonthName()+ " " +
                                    persianStartDate.getPersianYear();
                        else
                            datestr = new SimpleDateFormat("E ").format(event.getEventStartDate())+cal.get(Calendar.DAY_OF_MONTH)+", "+new SimpleDateFormat("E ").format(event.getEventEndDate())+calEnd.get(Calendar.DAY_OF_MONTH)+" "+new SimpleDateFormat("MMM yyyy").format(event.getEventStartDate());
                    }
                }
                // This check runs after the nested block, not as its else. Within one year,
                // different months give a range showing each side's weekday, day and month, then
                // the start year once.
                if (cal.get(Calendar.MONTH) != calEnd.get(Calendar.MONTH)) {
                    if (persian)
                        datestr = persianStartDate.getPersianWeekDayName()+ " " +
                                persianStartDate.getPersianDay()+ " " +
                                persianStartDate.getPersianMonthName()+ "-" +
                                persianEndDate.getPersianWeekDayName()+ " " +
                                persianEndDate.getPersianDay()+ " " +
                                persianEndDate.getPersianMonthName()+ " " +
                                persianStartDate.getPersianYear();
                    else
                        datestr = new SimpleDateFormat("E dd MMM").format(event.getEventStartDate())+"-"+new SimpleDateFormat("E dd MMM").format(event.getEventEndDate()) + " " +new SimpleDateFormat("yyyy").format(event.getEventStartDate());
                }
            } else {
                // Different years print both full dates joined by a dash.
                if (persian)
                    datestr = persianStartDate.getPersianLongDate()+ "- " +persianEndDate.getPersianLongDate();
                else
                    datestr = new SimpleDateFormat("dd MMM yyyy").format(event.getEventStartDate())+"-"+new SimpleDateFormat("dd MMM yyyy").format(event.getEventEndDate());
            }
            txtEventDate.setText(datestr);
            // datestr is reused to build the time line.
            datestr = "";
            // Times are cut to their first five characters, so a value like 18:30:00 shows as
            // 18:30. An empty value, null or the string null counts as no time.
            if (!"".equals(event.getEventStartTime()) && !"null".equals(event.getEventStartTime()) && event.getEventStartTime() != null && event.getEventStartTime().length()>0)
                datestr = " , "+ event.getEventStartTime().substring(0,5);
            else
                datestr = " ";
            if (!"".equals(datestr) && !"".equals(event.getEventEndTime()) && !"null".equals(event.getEventEndTime()) && event.getEventEndTime() != null && event.getEventEndTime().length()>0) {
                // The separator depends on whether a start time was written. With start 18:30 and
                // end 21:00, datestr is " , 18:30" (length 8), so the result is " , 18:30 -
                // 21:00". Without a start time, datestr is a single space (length 1) and the end
                // time follows it directly, giving " 21:00".
                if (datestr.length() > 4)
                    datestr += " - ";
                datestr += event.getEventEndTime().substring(0,5);
            }
            txtEventTime.setText(datestr);
            // Both counts come from the event record, not from the attendee or comment lists,
            // which are capped at five and three entries.
            txtNumberOfAttendees.setText(event.getNumberOfAttendees() + " " +getString(R.string.persons_going));
            txtComments.setText(event.getEventComments() + " " +getString(R.string.comments));
            // The details layout replaces the shimmer placeholder only after a successful fetch.
            layEventDetails.setVisibility(View.VISIBLE);
            shimmerFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both callbacks return false, so Glide carries on with its own handling. On success the
     * drawable is set into the view; on failure the error request runs. The listener only logs the
     * failure message.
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
     * Runs on the UI thread after getEventAttList. A null or empty list hides the grid instead of
     * attaching an empty adapter, and each call creates a new adapter.
     */
    private void loadEventAtt() {
        if(atts == null || atts.size() == 0) {
            eventAttView.setVisibility(View.GONE);
            return;
        }
        eventAttView.setVisibility(View.VISIBLE);
        eventAttsAdapter = new AttendeeAdapter(ViewEventsDetailsActivity.this, atts, getSupportFragmentManager(), "ViewEventsDetailsActivity");
        eventAttView.setAdapter(eventAttsAdapter);
    }

    /**
     * The network call and the sort, which uses the attendees' natural ordering, both run on a
     * plain background thread. Only the list assignment and the view update go back to the UI
     * thread.
     */
    private void getEventAttList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventServices eventServices = new EventServices();
                final List<Attendee> allEventAtt =  eventServices.loadEventAttendees(eventId, ca);
                if(allEventAtt != null && allEventAtt.size() > 0)
                    Collections.sort(allEventAtt);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allEventAtt != null && allEventAtt.size() > 0) {
                            // Only the first five attendees after sorting are kept, as a view onto
                            // the fetched list. For a null or empty result, atts keeps its
                            // previous value, which is the initial empty list on first load.
                            atts = allEventAtt.subList(0, Math.min(allEventAtt.size(), 5));
                        }
                        loadEventAtt();
                    }
                });
            }
        }).start();
    }

    /**
     * Works like loadEventAtt but for the comment list. With no comments the list is hidden.
     */
    private void loadEventComments() {
        if(comments == null || comments.size() == 0) {
            eventCommentsView.setVisibility(View.GONE);
            return;
        }
        eventCommentsView.setVisibility(View.VISIBLE);
        eventCommentsAdapter = new CommentsAdapter(ViewEventsDetailsActivity.this, comments, "ViewEventsDetailsActivity", getSupportFragmentManager());
        eventCommentsView.setAdapter(eventCommentsAdapter);
    }

    /**
     * Mirrors getEventAttList, but fetches through UserServices and keeps at most three comments.
     */
    private void getEventCommentsList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserServices userServices = new UserServices();
                final List<Comment> allEventComments =  userServices.loadEventComments(eventId, ca);
                if(allEventComments != null && allEventComments.size() > 0)
                    Collections.sort(allEventComments);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allEventComments != null && allEventComments.size() > 0) {
                            // For example, seven fetched comments leave the first three in sorted
                            // order, while two fetched comments are both kept.
                            comments = allEventComments.subList(0,Math.min(allEventComments.size(), 3));
                        }
                        loadEventComments();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the property as JSON text via toString(), so string values keep their quotes. A null
     * jsonObj or a missing property throws inside the try, and the method then prints the stack
     * trace and returns null.
     */
    String getJSONProperty(JsonNode jsonObj, String property) {
        try {
            return jsonObj.get(property).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads event.getLocation(), then its geom node and that node's coordinates array. Entry 0
     * becomes the LatLng latitude and entry 1 the longitude. Any missing node raises inside the
     * try and returns null.
     */
    LatLng getGeom(JsonNode jsonObj) {
        try {
            JsonNode jsonNode = event.getLocation();
            jsonNode = jsonNode.get("geom");
            JsonNode entries = jsonNode.get("coordinates");
            return new LatLng(entries.get(0).asDouble(),entries.get(1).asDouble());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void openMap(View view) {
        // The query lists pos's longitude before its latitude. Since getGeom stored coordinates
        // entry 0 as latitude, the query carries entry 1 first and entry 0 second. The URI-encoded
        // location name follows in parentheses.
        LatLng pos = getGeom(event.getLocation());
        Uri gmmIntentUri = Uri.parse("geo:0,0?q="+pos.getLongitude() + ","+ pos.getLatitude()+"("+Uri.encode(getJSONProperty(event.getLocation(), "name"))+")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Setting the package limits the intent to the Google Maps app instead of offering a
        // chooser.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    /**
     * Opens the event in CreateAnEventActivity with EDIT_MODE set, then finishes this screen.
     */
    public void editEvent() {
        Intent intent = new Intent(getBaseContext(), CreateAnEventActivity.class);
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("EDIT_MODE", true);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the organizer's profile and finishes this screen.
     */
    public void openUserProfile(View view) {
        Intent intent = new Intent(getBaseContext(), ProfileActivity.class);
        intent.putExtra("USER_ID", event.getUserId());
        startActivity(intent);
        finish();
    }

    /**
     * Passes the event id, name and organizer id to the full comment screen, then finishes.
     */
    public void openEventComments(View view) {
        Intent intent = new Intent(getBaseContext(), ViewEventCommentsActivity.class);
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("EVENT_NAME", eventName);
        intent.putExtra("ORGANIZER", event.getUserId());
        startActivity(intent);
        finish();
    }
    /**
     * Passes the location, date, time and attendee count as their displayed text, so the next
     * screen receives the same formatted strings shown here.
     */
    public void openEventAttendees(View view) {
        Intent intent = new Intent(getBaseContext(), EventAttendeesActivity.class);
        intent.putExtra("EVENT_ID", eventId);
        intent.putExtra("EVENT_NAME", eventName);
        intent.putExtra("LOCATION", txtEventLocationDetail.getText());
        intent.putExtra("EVENT_DATE", txtEventDate.getText());
        intent.putExtra("EVENT_TIME", txtEventTime.getText());
        intent.putExtra("EVENT_ATTENDEE", txtNumberOfAttendees.getText());
        intent.putExtra("EVENT_AVATAR", imgSrc);
        startActivity(intent);
        finish();
    }

    /**
     * The join state is toggled locally first: the button text, the joint flag and the attendee
     * count change before the request is sent. For example, 12 going becomes 13 on join and 11 on
     * leave. Leaving sends CANCELED and joining sends ACCEPTED, each as its integer value in
     * string form.
     */
    public void joinEvent(View view) {
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this);
            return;
        }
        // The request is sent only when first name, last name and location are all non-null;
        // otherwise the user is sent to update the profile.
        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "")  != null && ca.getUserData("Location", "") != null) {
            EventServices eventServices = new EventServices();
            Integer joint_status = AttendStatus.ACCEPTED.getValue();
            String message = "";
            if (event.getJoint() > 0) {
                joint_status = AttendStatus.CANCELED.getValue();
                ((Button) view).setText(R.string.join);
                event.setJoint(0);
                message = getString(R.string.leave_event);
                txtNumberOfAttendees.setText((event.getNumberOfAttendees() - 1) + " " +getString(R.string.persons_going));
                event.setNumberOfAttendees(event.getNumberOfAttendees() - 1);
            }
            else {
                event.setJoint(1);
                ((Button) view).setText(R.string.leave);
                message = getString(R.string.join_request_sent);
                txtNumberOfAttendees.setText((event.getNumberOfAttendees() + 1) + " " +getString(R.string.persons_going));
                event.setNumberOfAttendees(event.getNumberOfAttendees() + 1);
            }
            // The request carries the current user's id, the organizer id, the event id and the
            // chosen status.
            eventServices.joinEvent(ca.getUserId_2(), event.getUserId().toString(), eventId, joint_status.toString(), getBaseContext());
            ca.showMessage(view, message);
        }
        else
            ca.updateProfile(this) ;
    }

    /**
     * Unlike most other navigation handlers, this one does not finish, so the user returns to this
     * screen.
     */
    public void changePhoto(View view) {
        Intent intent = new Intent(getBaseContext(), AddPhotoToProfileActivity.class);
        intent.putExtra("EVENT_ID", eventId);
        startActivity(intent);
    }

    public void showBottomSheetDialog(View view) {
        BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
        bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
    }

    /**
     * Any state other than expanded, such as collapsed or hidden, expands the sheet; only an
     * expanded sheet is collapsed.
     */
    public void toggleBottomSheet(View view) {
        if(sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void inviteFriends(View view) {
        // Uses the same profile check as joinEvent. The invite screen receives the current user's
        // id and the event id.
        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "")  != null && ca.getUserData("Location", "") != null) {
            Intent intent = new Intent(getBaseContext(), InviteFriendsToEventActivity.class);
            intent.putExtra("USER_ID", ca.getUserId_2());
            intent.putExtra("EVENT_ID", eventId);
            startActivity(intent);
        }
        else
            ca.updateProfile(this) ;
    }

    public void shareEvent() {
        // Both HTML and plain-text extras are set so the receiving app can use either. The chooser
        // title reuses the share_event string.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_event));
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml("<html><body>" +
                "<p>Hamro is a meeting and journey social media. I'm inviting you to download the app at any android app store:<br/>" +
                "<a href=\"https://cafebazaar.ir/app/com.taldadex.hamro\">Download Hamro</a>" +
                "</p></body></html>"));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_event)));
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the dashboard is started and this activity is finished.
        super.onBackPressed();
        Intent intent = new Intent(getBaseContext(), DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_events_details, menu);
        // Items are addressed by their position in the inflated menu. Non-organizers lose items 0
        // and 1. When userId is null, for example after a failed fetch, this check hides nothing.
        if (userId != null && !userId.toString().equals(ca.getUserId_2())) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }

        // A cancelled event loses item 1 for every user, including the organizer.
        if (event != null && event.getEventCanceled() != null) {
            menu.getItem(1).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_event_edit:
                editEvent();
                break;
            // Cancelling needs confirmation. The yes button passes txtEventNameView to cancelEvent
            // as the view for its message.
            case R.id.action_event_cancel:
                builder.setTitle(getString(R.string.cancel_event));
                builder.setMessage(getString(R.string.are_you_sure));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelEvent(txtEventNameView);
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.action_event_share:
                shareEvent();
                break;
            // Reporting needs the same profile fields as joining. The report screen receives the
            // event id and the object type EVENT.
            case R.id.action_event_report:
                if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "")  != null && ca.getUserData("Location", "") != null) {
                    builder.setTitle(getString(R.string.report_violation));
                    builder.setMessage(getString(R.string.are_you_sure));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(ViewEventsDetailsActivity.this, ReportViolationActivity.class);
                            intent.putExtra("OBJECT_ID", eventId);
                            intent.putExtra("OBJECT_NAME", "EVENT");
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                else
                    ca.updateProfile(this) ;
                break;
        }
        // Every item also goes to the superclass handler, which supplies the return value.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks connectivity on the UI thread, then sends the cancel request on a background thread
     * and shows the confirmation on the UI thread. The buttons and the cancelled overlay are not
     * changed here, because they are only set from the fetched event in onCreate.
     */
    public void cancelEvent(View view) {
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventServices eventServices = new EventServices();
                eventServices.cancelEvent(eventId, ca);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ca.showMessage(view, getString(R.string.cancel_event_sent));
                    }
                });
            }
        }).start();
    }

}
