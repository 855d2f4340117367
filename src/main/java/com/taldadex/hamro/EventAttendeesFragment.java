package com.taldadex.hamro;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldadex.hamro.adapters.AttendeeAdapter;
import com.taldadex.hamro.data.model.Attendee;
import com.taldadex.hamro.services.EventServices;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one event's details, taken from the fragment arguments, above a list of its attendees that
 * is loaded on a background thread.
 */
public class EventAttendeesFragment extends BaseFragment {

    // Parameters
    private String mParam1;
    private String mParam2;

    // ListView of Attendees
    ListView attendeesView;
    RecyclerView eventAttView;

    // Attendees adapter
    AttendeeAdapter attendeesAdapter;

    // EventServices to fetch all Attendees
    EventServices es;

    // CommonActivity for internet check
    CommonActivity ca;

    // Event attributes
    String eventId;
    String eventName;
    String userId;
    String location;
    String eventDate;
    String eventTime;
    String eventAttendee;
    String eventAvatar;

    // Views for event details
    TextView txtEventDate;
    TextView txtEventTime;
    ImageView imgEventDetails;
    TextView txtEventLocationDetail, txtEventNameView, txtEventAttendeeEmpty, txtNumberOfAttendees;

    // Request listener for setting images
    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // A failed image load is only logged here; the screen is not otherwise told about it.
            Log.d("ViewEventsDetailsActivity", "Glide: " + e.getMessage());
            // Returning false lets Glide go on to its error request and show the placeholder.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                       boolean isFirstResource) {
            // Returning false lets Glide put the loaded image into the target as usual.
            return false;
        }
    };

    // Constructor
    public EventAttendeesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parametrs.
     * @param userId User's ID requeting attendees
     * @param eventId ID of the event
     * @param eventName Name of the event
     * @param location Location of the event
     * @param eventDate Date of the event
     * @param eventTime Time of the event
     * @param eventAttendee Number of attendees of the event
     * @param eventAvatar Image of the event
     * @return Instance of event attendees fragment
     */
    public static EventAttendeesFragment newInstance(String userId, String eventId, String eventName, String location,
                                                     String eventDate, String eventTime, String eventAttendee, String eventAvatar) {
        // Values go into the argument Bundle rather than fields, so they survive when the system
        // recreates the fragment through the empty constructor.
        EventAttendeesFragment fragment = new EventAttendeesFragment();
        Bundle args = new Bundle();
        args.putString("EVENT_ID", eventId);
        args.putString("EVENT_NAME", eventName);
        args.putString("LOCATION", location);
        args.putString("EVENT_DATE", eventDate);
        args.putString("EVENT_TIME", eventTime);
        args.putString("EVENT_ATTENDEE", eventAttendee);
        args.putString("EVENT_AVATAR", eventAvatar);
        args.putString("USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create the fragment by reading the event details from its arguments
     * @param savedInstanceState Saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every event field stays null, and the text views below are given null
        // text.
        if (getArguments() != null) {
            eventId = getArguments().getString("EVENT_ID");
            eventName = getArguments().getString("EVENT_NAME");
            location = getArguments().getString("LOCATION");
            eventDate = getArguments().getString("EVENT_DATE");
            eventTime = getArguments().getString("EVENT_TIME");
            eventAttendee = getArguments().getString("EVENT_ATTENDEE");
            eventAvatar = getArguments().getString("EVENT_AVATAR");
        }
    }
    /**
     * Create the fragment view by downloading and displaying all event attendees of the event
     * @param inflater Inflate the view
     * @param container Container of the fragment
     * @param savedInstanceState Saved instance state
     * @return View of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = mActivity.getLayoutInflater().inflate(R.layout.fragment_event_attendees, container, false);

        // Get the textview showing emptiness of attendees
        txtEventAttendeeEmpty = rootView.findViewById(R.id.txtEventAttendeeEmpty);

        // Initialize the Common Activity for event attendees
        ca = new CommonActivity(getContext());

        // Set all event details
        txtEventNameView = rootView.findViewById(R.id.txtEventNameDash);
        txtEventDate = rootView.findViewById(R.id.txtEventDateDash);
        txtEventTime = rootView.findViewById(R.id.txtEventTimeDash);
        txtEventLocationDetail = rootView.findViewById(R.id.txtEventLocationDash);
        txtNumberOfAttendees = rootView.findViewById(R.id.txtEventAttendeesDash);
        imgEventDetails = rootView.findViewById(R.id.imgEventAvatarDash);
        txtEventNameView.setText(eventName);
        txtEventDate.setText(eventDate);
        txtEventTime.setText(eventTime);
        txtEventLocationDetail.setText(location);
        txtNumberOfAttendees.setText(eventAttendee);

        // Set the Glide image on the attendees
        if(eventAvatar != null) {
            // A URL that fails to load ends on the placeholder drawable instead of the avatar.
            Glide.with(getContext()).load(eventAvatar).listener(requestListener).error(R.drawable.ic_image_placeholder)
                    .error(Glide.with(imgEventDetails).load(R.drawable.ic_image_placeholder)).fitCenter().centerCrop().into(imgEventDetails);
        } else{
            // With no avatar the placeholder is loaded directly, still through the same logging
            // listener.
            Glide.with(getContext()).load(R.drawable.ic_image_placeholder).listener(requestListener).fitCenter()
                    .centerCrop().into(imgEventDetails);
        }

        // Get user id for event attendees
        userId = ca.getUserId_2();

        // Initialize the Event services to fetch all attendees
        es = new EventServices();

        // Set the recycler view for event attendees
        eventAttView = rootView.findViewById(R.id.lsvEventAttendees);
        // The RecyclerView lays out nothing until it has a layout manager, so this is set before
        // the adapter arrives.
        eventAttView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Load all attendees
        loadAllAttendees(eventId);

        // Return the inflated view of the attendees fragment
        return rootView;
    }

    /**
     * Load all attendees of the event
     * @param eventId ID of the event
     */
    private void loadAllAttendees(String eventId) {
        // If there is no internet
        if(!ca.hasInternetAccess()) {
            // Check for internet connection
            ca.checkInternetConnection(mActivity);

        }

        // Get the list of attendees to populate adapter
        try {
            // The service call blocks, so it runs off the main thread. The internet check above
            // does not stop it, so the fetch is tried even when offline.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<Attendee> attendees = getAttendees(eventId);
                    // For a null or empty result the UI is left untouched, so the empty-text view
                    // keeps whatever visibility the layout gave it.
                    if (attendees != null && attendees.size() != 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getActivity() returns null once the fragment is detached, so the
                                // stored mActivity is the fallback context.
                                attendeesAdapter = new AttendeeAdapter(getActivity() == null?mActivity:getActivity(), attendees, mActivity.getSupportFragmentManager(), "EventAttendeesFragment");
                                eventAttView.setAdapter(attendeesAdapter);
                                if(attendees == null || attendees.size() == 0){
                                    txtEventAttendeeEmpty.setVisibility(View.VISIBLE);
                                    eventAttView.setVisibility(View.GONE);
                                } else{
                                    txtEventAttendeeEmpty.setVisibility(View.GONE);
                                    eventAttView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception exe){
            // This only catches failures in creating or starting the thread. Exceptions thrown
            // inside run() are not caught here.
            System.out.print("Error in loading attendees");
            exe.printStackTrace();
        }

    }

    /**
     * Get the list of attendees of the event
     * @param eventId ID of the event from the service
     * @return List of attendees of the event
     */
    private List<Attendee> getAttendees(String eventId) {
        Map<Object, Attendee> attendeeMap = new HashMap<>();
        // This is a blocking network call and must only be made from a background thread.
        List<Attendee> attendees = es.loadEventAttendees(eventId, ca);
        if (attendees != null && attendees.size() != 0) {
            for (Attendee attendee : attendees) {
                attendeeMap.put(attendee.getAttendee_id(), attendee);
            }
            return attendees;
        }
        // Null stands for both a failed and an empty result, so callers need only the one
        // null-and-size check.
        return null;
    }
}
