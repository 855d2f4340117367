/*
 * Lists the memorials of one event and lets the event's owner post a new one from the toolbar
 * menu. newInstance stores the event and user ids as arguments, onCreate reads them back, and
 * onCreateView builds the toolbar and, when online, starts loading; offline it shows the
 * connection prompt and returns no view. getMemorialsList fetches and sorts memorials on a
 * background thread, then on the UI thread refills the shared memorials list when something came
 * back and calls loadMemorialAtt, which chooses between the empty layout and the list with a fresh
 * adapter. Pull-to-refresh reruns the same load, and the postMemorial menu item opens
 * AddMemorialToEventActivity for this event.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taldadex.hamro.adapters.EventMemorialAdapter;
import com.taldadex.hamro.data.model.Memorial;
import com.taldadex.hamro.services.EventServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewEventMemorialsFragment extends BaseFragment {

    /**
     * Used as the log tag for image load failures.
     */
    public static final String className = ViewEventMemorialsFragment.class.getSimpleName();
    Long userId;
    CommonActivity ca;
    String eventId;
    String eventName;
    TextView txtComments;
    TextView txtMemorialNameView;
    TextView txtMemorialDesc;
    TextView txtMemorialDate;
    TextView txtMemorialTime;
    TextView txtMemorialLocationDetail;
    TextView txtNumberOfLikes;
    EventMemorialAdapter memorialsAdapter;
    ImageView imgShareMemorial;
    TextView txtOrganizedBy;
    TextView txtViewAllAttendees;
    RecyclerView memorialsView;
    LinearLayout layMemorialDetails;
    LinearLayout layMemorialEmpty;
    FrameLayout frmBottomSheet;
    FrameLayout frmMemorialDetails;
    String imgSrc = "";
    Memorial memorial;
    Toolbar toolbar;
    AlertDialog.Builder builder;
    ShimmerFrameLayout shimmerFrameLayout;
    /**
     * The one list instance for this fragment; loads clear and refill it in place rather than
     * replacing it.
     */
    List<Memorial> memorials = new ArrayList<>();
    BottomSheetBehavior sheetBehavior;
    /**
     * Logs Glide failures under className; returning false in both callbacks leaves Glide's
     * default handling of the target unchanged.
     */
    RequestListener<Object> requestListener = new RequestListener<Object>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
            Log.d(className, "Glide: " + e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource,
                                       boolean isFirstResource) {
            return false;
        }
    };

    /**
     * Both ids are passed as strings; onCreate parses USER_ID with Long.valueOf, so it must be
     * numeric.
     */
    public static ViewEventMemorialsFragment newInstance(String eventId, String userId) {
        ViewEventMemorialsFragment fragment = new ViewEventMemorialsFragment();
        Bundle args = new Bundle();
        args.putString("EVENT_ID", eventId);
        args.putString("USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            eventId = getArguments().getString("EVENT_ID");
            userId = Long.valueOf(getArguments().getString("USER_ID"));
        }
        ca = new CommonActivity(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment returns the view itself.
        View rootView = mActivity.getLayoutInflater().inflate(
                R.layout.fragment_view_event_memorials, container, false);

        toolbar = rootView.findViewById(R.id.toolbarViewEventMemorial);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_memorial);
        // Toolbar menu clicks go through the same handler as options-menu clicks.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);

        builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogCustom);

        // The list views are looked up only in this branch, so loadMemorialAtt can touch them only
        // after an online start.
        if (ca.hasInternetAccess()) {
            layMemorialEmpty = rootView.findViewById(R.id.layMemorialEmpty);
            layMemorialDetails = rootView.findViewById(R.id.lay_event_memorials_view);
            shimmerFrameLayout = rootView.findViewById(R.id.shimmer_event_memorials_view);
            memorialsView = rootView.findViewById(R.id.event_memorials_list_view);
            memorialsView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Starts the asynchronous load before the ownership check below; the check does not
            // wait for it.
            getMemorialsList();
        } else {
            ca.checkInternetConnection(mActivity);
            return null;
        }

        // Only the memorial's owner may use the menu actions.
        if (userId != null && !userId.toString().equals(ca.getUserId_2())) {
            // Compares ids as text: a fragment created for user 7 and viewed by user "9" hides the
            // first two menu items.
            toolbar.getMenu().getItem(0).setVisible(false);
            toolbar.getMenu().getItem(1).setVisible(false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Refresh reruns the same background load; the spinner is stopped right after the thread
        // starts, not when the data arrives.
        SwipeRefreshLayout pullToRefresh = getView().findViewById(R.id.pullToRefreshMemorials);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMemorialsList();
                pullToRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Must run on the UI thread because it changes visibility and sets the adapter;
     * getMemorialsList calls it through runOnUiThread.
     */
    private void loadMemorialAtt() {

        if (memorials == null || memorials.size() == 0) {
            layMemorialEmpty.setVisibility(View.VISIBLE);
            memorialsView.setVisibility(View.GONE);
        } else {
            layMemorialEmpty.setVisibility(View.GONE);
            memorialsView.setVisibility(View.VISIBLE);
            // The stored mActivity stays set when the user has left before the load ends.
            memorialsAdapter = new EventMemorialAdapter(mActivity, memorials,
                    mActivity.getSupportFragmentManager());
            memorialsView.setAdapter(memorialsAdapter);
        }
    }

    private void getMemorialsList() {
        final Thread thrMemorials = new Thread(new Runnable() {
            @Override
            public void run() {
                EventServices es = new EventServices();
                List<Memorial> allMemorials = es.loadMemorials(eventId, ca);
                // Sorted by Memorial's natural order before being handed to the UI thread.
                if (allMemorials != null && allMemorials.size() > 0) {
                    Collections.sort(allMemorials);
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keep the current list when nothing was loaded.
                        if (allMemorials != null && allMemorials.size() > 0) {
                            memorials.clear();
                            memorials.addAll(allMemorials);
                        }
                        // Runs even when nothing was loaded, so an empty first load shows the
                        // empty layout while a failed refresh redraws the old list.
                        loadMemorialAtt();
                    }
                });
            }
        });
        thrMemorials.start();
    }

    /**
     * Returns the node's JSON text, so a text value keeps its quotes; a missing property makes get
     * return null and the caught exception yields null.
     */
    String getJSONProperty(JsonNode jsonObj, String propertyName) {
        try {
            return jsonObj.get(propertyName).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void addMemorial() {
        Intent addMemorialToEvent = new Intent(getContext(), AddMemorialToEventActivity.class);
        // The user id is sent as a Long extra while the event id stays a String.
        addMemorialToEvent.putExtra("USER_ID", userId);
        addMemorialToEvent.putExtra("EVENT_ID", eventId);
        mActivity.startActivity(addMemorialToEvent);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        mActivity.getMenuInflater().inflate(R.menu.menu_memorial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.postMemorial) {
            addMemorial();
        }
        // Other items, and postMemorial after addMemorial, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void getMemorialLikes() {
    }

    public void openMemorialAttendees(View view) {
    }
}
