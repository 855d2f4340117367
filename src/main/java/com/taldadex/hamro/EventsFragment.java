/*
 * Loads events through EventServices.filterEvent on a worker thread, sorts them and shows them in
 * a RecyclerView, with a shimmer while loading and an empty message when nothing comes back.
 * onCreate reads the filter arguments, onCreateView wires the inbox and filter buttons and the
 * filter count label, and onViewCreated starts the first load and pull to refresh. getEventList
 * stores its result in events and posts loadEvents to the UI thread, which hides the shimmer and
 * sets a fresh adapter.
 */
package com.taldadex.hamro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.taldadex.hamro.adapters.EventsAdapter;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.services.EventServices;

import java.util.Collections;
import java.util.List;

/**
 * The events feed. With filter arguments (from FilterEventsFragment) only the matching events are
 * listed: created by my friends, my friends are in, in a city, not ended before a start date.
 */
public class EventsFragment extends BaseFragment {
    List<Event> events;
    RecyclerView eventsView;
    EventsAdapter eventsAdapter;
    String userId, city, startDate;
    /**
     * False by default, so without filter arguments both friend filters send null to filterEvent.
     */
    Boolean createdByFriends = false, friendsIn = false;
    /**
     * Count of active filters, shown on the filter label only when above 0.
     */
    Integer filterCount = 0;
    TextView layEmptyEvents, txtFilter;
    private ShimmerFrameLayout shimmerLayout;
    LinearLayout viewInbox, viewFilter;
    CommonActivity ca;

    public static EventsFragment newInstance(String userId) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds on the one-argument form, so USER_ID is always set and onCreate reads the filter
     * keys.
     */
    public static EventsFragment newInstance(String userId, Boolean createdByFriends, Boolean friendsIn, String city, String startDate, Integer filterCount) {
        EventsFragment fragment = newInstance(userId);
        Bundle args = fragment.getArguments();
        args.putBoolean("CREATED_BY_MY_FRIENDS", createdByFriends);
        args.putBoolean("MY_FRIENDS_ARE_IN", friendsIn);
        args.putString("CITY", city);
        args.putString("START_DATE", startDate);
        args.putInt("FILTERS", filterCount);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ca = new CommonActivity(mActivity);
        // Defaults to the signed-in user; replaced by the USER_ID argument when one is given.
        userId = ca.getUserId_2();
        // The filter keys are read only when USER_ID is present; for keys the one-argument
        // newInstance never set, getBoolean and getInt give false and 0, so that form means no
        // filters.
        if (getArguments() != null && getArguments().getString("USER_ID") != null) {
            userId = getArguments().getString("USER_ID");
            createdByFriends = getArguments().getBoolean("CREATED_BY_MY_FRIENDS");
            friendsIn = getArguments().getBoolean("MY_FRIENDS_ARE_IN");
            city = getArguments().getString("CITY");
            startDate = getArguments().getString("START_DATE");
            filterCount = getArguments().getInt("FILTERS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = mActivity.getLayoutInflater().inflate(R.layout.fragment_events, container, false);

        viewInbox = v.findViewById(R.id.viewInbox);
        viewInbox.setOnClickListener(view -> ca.openFragment(mActivity, InboxFragment.newInstance(userId), "Inbox"));
        viewFilter = v.findViewById(R.id.viewFilter);
        viewFilter.setOnClickListener(view -> ca.openFragment(mActivity, FilterEventsFragment.newInstance(userId, getContext(), mActivity), "FILTER"));
        txtFilter = v.findViewById(R.id.txtFilter);
        // For example, 2 active filters shows the events_filter_count text formatted with 2.
        if (filterCount > 0)
            txtFilter.setText(getString(R.string.events_filter_count, filterCount));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        shimmerLayout = view.findViewById(R.id.shimmer_events_list_view);
        layEmptyEvents = view.findViewById(R.id.layEmptyEvents);
        // Hidden until loadEvents knows whether the list is empty.
        layEmptyEvents.setVisibility(View.INVISIBLE);
        eventsView = view.findViewById(R.id.events_list_view);
        eventsView.setLayoutManager(new LinearLayoutManager(getContext()));
        getEventList();
        final SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.pullToRefreshEvents);
        pullToRefresh.setOnRefreshListener(() -> {
            getEventList();
            // The spinner is stopped at once, while the reload goes on in its own thread and
            // updates the list when done.
            pullToRefresh.setRefreshing(false);
        });
    }

    private void loadEvents() {
        shimmerLayout.setVisibility(View.GONE);
        // A null result and an empty list both show the empty message.
        if (events == null || events.size() == 0) {
            layEmptyEvents.setVisibility(View.VISIBLE);
            eventsView.setVisibility(View.GONE);
            return;
        }
        layEmptyEvents.setVisibility(View.GONE);
        eventsView.setVisibility(View.VISIBLE);
        // A new adapter replaces any earlier one, so a refresh shows only the newly loaded list.
        eventsAdapter = new EventsAdapter(mActivity, events, mActivity.getSupportFragmentManager());
        eventsView.setAdapter(eventsAdapter);
    }

    private void getEventList() {
        new Thread(() -> {
            // Each friend filter passes userId when on and null when off; with createdByFriends
            // true and friendsIn false, userId is sent for the first and null for the second.
            List<Event> eTemp = new EventServices().filterEvent(null, null, createdByFriends ? userId : null,
                    friendsIn ? userId : null, city, startDate, null, ca);
            if (eTemp != null && eTemp.size() > 0) {
                // Sorted by Event's natural order; null or empty results skip the sort.
                Collections.sort(eTemp);
            }
            // Written on the worker and read by loadEvents only after runOnUiThread posts it.
            events = eTemp;
            mActivity.runOnUiThread(this::loadEvents);
        }).start();
    }
}
