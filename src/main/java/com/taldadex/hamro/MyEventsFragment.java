/*
 * Shows the signed-in user's own events as a list, with pull-to-refresh, filter and sort dialogs,
 * and an inbox icon that reflects unread chats. getEventList fetches on a worker thread, narrows
 * the results by the friend filters and sorts them by Event's natural order. It then stores them
 * in events and hands off to loadLastEvents on the UI thread. The dialogs return through
 * onActivityResult: a filter choice reloads the list, while a sort reorders events in place and
 * rebuilds the adapter.
 */
package com.taldadex.hamro;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fasterxml.jackson.databind.JsonNode;
import com.taldadex.hamro.adapters.EventsAdapter;
import com.taldadex.hamro.data.model.ChatStatus;
import com.taldadex.hamro.data.model.ChatsDao;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.services.EventServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MyEventsFragment extends BaseFragment {
    List<Event> events;
    RecyclerView eventsView;
    EventsAdapter eventsAdapter;
    String userId;
    ProgressBar prBarDash;
    TextView txtUserLocation, txtFilter, layEmptyEvents, txtFilterWithNoResult;
    private ShimmerFrameLayout shimmerLayout;
    ImageView imgNavProfilePicture, imgInbox;
    TextView txtUserNameDrawer;
    LinearLayout viewInbox;
    CommonActivity ca;
    /** The FilterDialog's choices, applied each time the list loads. */
    boolean createdByFriends, friendsIn;
    /**
     * The id travels in the arguments bundle, so it survives the fragment being recreated;
     * onCreate reads it back.
     */
    public static MyEventsFragment newInstance(String userID) {
        MyEventsFragment fragment = new MyEventsFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("USER_ID");
        }
        // ca is built once here and supplies the user id and the service context for every query.
        ca = new CommonActivity(mActivity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up here, after onCreateView has returned the inflated layout.
        shimmerLayout = getView().findViewById(R.id.shimmer_events_list_view);
        layEmptyEvents = getView().findViewById(R.id.layEmptyEvents);
        txtFilterWithNoResult = getView().findViewById(R.id.txtFilterWithNoResult);
        layEmptyEvents.setVisibility(View.INVISIBLE);
        eventsView = getView().findViewById(R.id.events_list_view);
        imgInbox = view.findViewById(R.id.imgInbox);
        eventsView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first load starts as soon as the views exist.
        getEventList();
        final SwipeRefreshLayout pullToRefresh = getView().findViewById(R.id.pullToRefreshEvents);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEventList();
                // The refresh spinner hides at once, while the load keeps running in the
                // background.
                pullToRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Shows the empty state for a null or empty list, and otherwise a fresh adapter over events.
     * The shimmer placeholder is hidden either way.
     */
    private void loadLastEvents() {
        if (events == null || events.size() == 0) {
            shimmerLayout.setVisibility(View.GONE);
            layEmptyEvents.setVisibility(View.VISIBLE);
            eventsView.setVisibility(View.GONE);
            return;
        }
        shimmerLayout.setVisibility(View.GONE);
        layEmptyEvents.setVisibility(View.GONE);
        eventsView.setVisibility(View.VISIBLE);
        eventsAdapter = new EventsAdapter(mActivity, events, mActivity.getSupportFragmentManager());
        eventsAdapter.myEvents = true;
        eventsView.setAdapter(eventsAdapter);
    }

    private void getEventList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventServices eServices = new EventServices();
                // Events are queried with the user's id in the first two filter slots and every
                // other slot null.
                List<Event> eTemp = eServices.filterEvent(ca.getUserId_2(), ca.getUserId_2(), null, null
                        , null, null, null, ca);
                // The friend filters keep the events that the feed's friend filters find too.
                if (eTemp != null && (createdByFriends || friendsIn)) {
                    List<Long> ids = new ArrayList<>();
                    List<Event> found = eServices.filterEvent(null, null, createdByFriends ? ca.getUserId_2() : null, friendsIn ? ca.getUserId_2() : null, null, null, null, ca);
                    // For example, if the user's events are 1, 2 and 3 and the friend query
                    // returns 2, 3 and 9, only 2 and 3 remain. A null friend query empties the
                    // list.
                    for (Event e : found == null ? new ArrayList<Event>() : found) ids.add(e.getEventId());
                    for (Iterator<Event> i = eTemp.iterator(); i.hasNext(); ) if (!ids.contains(i.next().getEventId())) i.remove();
                }
                if (eTemp != null && eTemp.size() > 0) {
                    // This uses the natural order, the same one the DATE sort uses.
                    Collections.sort(eTemp);
                }
                // events is replaced as a whole from the worker thread, and the UI reads it only
                // through the runOnUiThread call below.
                events = eTemp;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadLastEvents();
                    }
                });
            }
        }).start();

        ChatsDao chatDao = Hamro.getDbConnection().chatsDao();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The unread-chat count comes from the local database on its own thread, and the
                // icon is updated back on the UI thread.
                Long unreadCount = chatDao.loadUnreadChats(ChatStatus.ACCEPTED.getValue());
                mActivity.runOnUiThread(() -> {
                    // A null count is treated the same as zero.
                    if (unreadCount != null && unreadCount > 0) {
                        imgInbox.setImageResource(R.drawable.ic_message_unread);
                    } else {
                        imgInbox.setImageResource(R.drawable.ic_message_empty);
                    }
                });
            }
        }).start();
    }

    public void updateToolbar() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.fragment_my_events, container, false);

        viewInbox = v.findViewById(R.id.viewInbox);
        viewInbox.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ca.openFragment(getActivity(), InboxFragment.newInstance(ca.getUserId_2()), "Inbox");
            }
        });
        txtFilter = v.findViewById(R.id.txtFilter);
        // Both controls open dialogs whose results come back through onActivityResult with request
        // codes 33 and 44.
        txtFilter.setOnClickListener(this::filterEvents);
        v.findViewById(R.id.txtSort).setOnClickListener(this::sortEvents);
        return v;
    }
    public void filterEvents(View view) {
        Intent filterDialog = new Intent(getContext(), FilterDialog.class);
        startActivityForResult(filterDialog, 33);
    }

    public void sortEvents(View view) {
        Intent sortDialog = new Intent(getContext(), SortDialog.class);
        startActivityForResult(sortDialog, 44);
    }

    /**
     * Result 2 carries the choice: a SORT key (none when the sort was cancelled) or the friend
     * filters. A cancelled filter returns 3 and leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != 2 || data == null) {
            return;
        }
        if (requestCode == 33) {
            createdByFriends = data.getBooleanExtra("CREATED_BY_MY_FRIENDS", false);
            friendsIn = data.getBooleanExtra("MY_FRIENDS_ARE_IN", false);
            getEventList();
        } else if (requestCode == 44 && data.getStringExtra("SORT") != null && events != null) {
            sort(data.getStringExtra("SORT"));
            loadLastEvents();
        }
    }

    private void sort(String by) {
        // An unknown key leaves the order unchanged.
        if (by.equals("DATE")) {
            Collections.sort(events);
        } else if (by.equals("PLACE")) {
            // Compares postal_address text; a missing value reads as an empty string and sorts
            // first.
            Collections.sort(events, (a, b) -> a.getLocation().path("postal_address").asText().compareTo(b.getLocation().path("postal_address").asText()));
        } else if (by.equals("ATTENDEE")) {
            // Comparing b to a puts the largest attendee count first.
            Collections.sort(events, (a, b) -> b.getNumberOfAttendees().compareTo(a.getNumberOfAttendees()));
        } else if (by.equals("NEAR")) {
            // Nearest first from the device's last known location; without one the order stays.
            Location here = null;
            try {
                LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                // The GPS fix is tried first, then the network provider. A missing location
                // permission raises SecurityException and leaves here null.
                here = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (here == null) {
                    here = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (here != null) {
                Location from = here;
                Collections.sort(events, (a, b) -> Float.compare(distance(from, a), distance(from, b)));
            }
        }
    }

    /** Metres to the event's place (GeoJSON [lng, lat]); events without one come last. */
    private float distance(Location from, Event event) {
        // For example, coordinates [51.4, 35.7] give latitude 35.7 and longitude 51.4.
        JsonNode c = event.getLocation().path("geom").path("coordinates");
        // path returns a missing node of size 0 when geom or coordinates is absent, so such events
        // get Float.MAX_VALUE.
        if (c.size() < 2) {
            return Float.MAX_VALUE;
        }
        float[] d = new float[1];
        // distanceBetween writes its result, in metres, into d[0].
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), c.get(1).asDouble(), c.get(0).asDouble(), d);
        return d[0];
    }
}
