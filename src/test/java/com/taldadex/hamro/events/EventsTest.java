/*
 * Exercises the events screens of DashboardActivity under Robolectric against the service layer.
 * Before each test two users are created; TestSupport.use picks which of them later service calls
 * and screens run as. Events are made through TestSupport.event with a per-test tag appended to
 * their names, so only this test's events match. Screens are driven by clicks and touch events
 * with fixed idle waits, dialogs are built as activities from the intents the dashboard starts,
 * and list contents are read by binding every adapter row into a fresh holder. The tests cover the
 * feed, the filter screen and dialogs, sort, details, joining and leaving, attendee rows, back
 * navigation, recreation, and the share, map and report intents.
 */
package com.taldadex.hamro.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.richpath.RichPathView;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.EventsFragment;
import com.taldadex.hamro.FilterDialog;
import com.taldadex.hamro.R;
import com.taldadex.hamro.ReportViolationActivity;
import com.taldadex.hamro.SortDialog;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.UserProfileFragment;
import com.taldadex.hamro.ViewEventsDetailsFragment;
import com.taldadex.hamro.adapters.AttendeeAdapter;
import com.taldadex.hamro.data.model.Attendee;
import com.taldadex.hamro.data.model.AttendStatus;
import com.taldadex.hamro.services.EventServices;
import com.taldadex.hamro.services.UserServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/** Jobs 9-13, 19, 21-24: events feed, filter, my events, sort, details, join/leave, attendees, share, maps, report. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    // As the map.ir reverse answer gives it.
    private static final String ISFAHAN = "{\"name\":\"Naqsh-e Jahan\",\"postal_address\":\"Isfahan, Imam Square\",\"city\":\"شهر اصفهان\","
            + "\"province\":\"استان اصفهان\",\"geom\":{\"type\":\"Point\",\"coordinates\":[51.6776,32.6575]}}";
    /**
     * One day in milliseconds, used to turn a day offset into a date for the date picker.
     */
    private static final long DAY = 86400000L;

    /**
     * Built again before each test and passed to service calls that need it.
     */
    private CommonActivity ca;
    /**
     * Decimal suffix from nanoTime % 1000000, e.g. "482913", appended to every event name so feeds
     * can be matched to this test's events only.
     */
    private final String tag = Long.toString(System.nanoTime() % 1000000L);
    /**
     * The maps returned by TestSupport.user; only their "ID" entry is read here.
     */
    private Map<String, String> ana, bob;

    /**
     * Runs before each test, so every test starts with two new users.
     */
    @Before
    public void users() throws Exception {
        ca = new CommonActivity(RuntimeEnvironment.getApplication());
        ana = TestSupport.user("Ana", "Amini", "Tehran");
        bob = TestSupport.user("Bob", "Bahrami", "Tehran");
    }

    /** Creates an event as the current user, starting and ending the given days from now; returns its id. */
    private String event(String name, String place, int startDays, int endDays) {
        // Appends the tag: event("Hike", ...) is created as "Hike 482913". The result is the new
        // event's id.
        return TestSupport.event(name + " " + tag, place, startDays, endDays);
    }

    private DashboardActivity dashboard() throws Exception {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The long wait lets the feed load from the server before it is read.
        TestSupport.idle(2500);
        return a;
    }

    private ViewEventsDetailsFragment details(DashboardActivity a, String eventId) throws Exception {
        // Opens the details for the id, then casts whatever fragment is shown; if a different
        // fragment is shown the cast throws.
        ca.openFragment(a, ViewEventsDetailsFragment.newInstance(eventId), "EVENT");
        TestSupport.idle(2500);
        return (ViewEventsDetailsFragment) TestSupport.current(a);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of one view in every row of a list, bound through its adapter. */
    private static List<String> rows(View root, int listId, int textId) {
        // Each row is bound into a new holder instead of reading laid-out ones, so rows outside
        // the visible area are read too.
        RecyclerView list = root.findViewById(listId);
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A list with no adapter yet yields an empty list rather than failing.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(h, i);
            out.add(text(h.itemView, textId));
        }
        return out;
    }

    private List<String> feed(DashboardActivity a) {
        // The event names shown by the current fragment's events list, in adapter order.
        return rows(TestSupport.current(a).getView(), R.id.events_list_view, R.id.txtEventNameDash);
    }

    /** The next activity the screen started, past the dashboard's permission requests. */
    private static Intent started(DashboardActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The dashboard asks for permissions through started activities; those requests are
        // skipped, and null comes back when nothing else was started.
        while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()))
            i = shadowOf(a).getNextStartedActivity();
        return i;
    }

    private Toolbar filterScreen(DashboardActivity a) throws Exception {
        // Taps the filter entry of the shown fragment and returns the toolbar of the filter screen
        // that replaces it.
        TestSupport.current(a).getView().findViewById(R.id.viewFilter).performClick();
        TestSupport.idle(300);
        return TestSupport.current(a).getView().findViewById(R.id.toolbarFilterEvent);
    }

    private void applyFilter(DashboardActivity a, Toolbar toolbar) throws Exception {
        // The toolbar's filter action applies the choices; the wait lets the filtered feed load.
        toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        TestSupport.idle(2500);
    }

    @Test
    public void feedListsEventsAndOpensDetails() throws Exception {
        TestSupport.use(ana);
        // The events belong to different users at different places, and both must reach the feed.
        event("Hike", TestSupport.PLACE, 3, 3);
        TestSupport.use(bob);
        String tea = event("Tea", ISFAHAN, 5, 6);
        DashboardActivity a = dashboard();
        List<String> names = feed(a);
        assertTrue(names.contains("Hike " + tag));
        assertTrue(names.contains("Tea " + tag));

        RecyclerView list = TestSupport.current(a).getView().findViewById(R.id.events_list_view);
        // Scrolls to the row first because findViewHolderForAdapterPosition returns null for
        // positions that are not laid out.
        int pos = names.indexOf("Tea " + tag);
        list.scrollToPosition(pos);
        TestSupport.idle(300);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        TestSupport.idle(2500);
        assertEquals("Tea " + tag, text(TestSupport.current(a).getView(), R.id.txtEventNameView));
        assertTrue(TestSupport.current(a) instanceof ViewEventsDetailsFragment);
        // The details fragment receives the tapped event's id in its EVENT_ID argument.
        assertEquals(tea, ((ViewEventsDetailsFragment) TestSupport.current(a)).getArguments().getString("EVENT_ID"));
    }

    @Test
    public void filterByFriendsCityAndDateNarrowsTheFeed() throws Exception {
        TestSupport.use(bob);
        // Bob requests the friendship, and his event is created 200 days ahead before the friend
        // accepts.
        Long friendship = new UserServices().createFriendship(bob.get("ID"), ana.get("ID"), ca);
        String byFriend = event("Friend picnic", ISFAHAN, 200, 201);
        TestSupport.use(ana);
        // Status 1 accepts the request, making the two users friends.
        new UserServices().updateFriendshipRequest(friendship.toString(), 1, ca);
        // Ana's own event, 20 days ahead at TestSupport.PLACE, which the friend then joins.
        String mine = event("My lunch", TestSupport.PLACE, 20, 21);
        TestSupport.use(bob);
        // Joining with ACCEPTED puts the friend among this event's attendees.
        new EventServices().joinEvent(bob.get("ID"), ana.get("ID"), mine, AttendStatus.ACCEPTED.getValue().toString(), RuntimeEnvironment.getApplication());
        TestSupport.use(ana);
        DashboardActivity a = dashboard();
        String friendsEvent = "Friend picnic " + tag, myEvent = "My lunch " + tag;

        Toolbar toolbar = filterScreen(a);
        // First pass: only events created by friends.
        TestSupport.current(a).getView().findViewById(R.id.txtFilterCreatedByMyFriends).performClick();
        // A filter that is on shows the checked icon, as a chosen city does.
        assertEquals(R.drawable.ic_checked, shadowOf(((ImageView) TestSupport.current(a).getView()
                .findViewById(R.id.imgFilterCreatedByMyFriends)).getDrawable()).getCreatedFromResId());
        applyFilter(a, toolbar);
        assertTrue(feed(a).contains(friendsEvent));
        assertFalse(feed(a).contains(myEvent));
        // The feed's filter label counts one active filter.
        assertEquals(a.getString(R.string.events_filter_count, 1), text(TestSupport.current(a).getView(), R.id.txtFilter));

        toolbar = filterScreen(a);
        // Second pass: events a friend attends; the feed now holds the event the friend joined and
        // not the friend's own.
        TestSupport.current(a).getView().findViewById(R.id.txtFilterMyFriendsAreIn).performClick();
        applyFilter(a, toolbar);
        assertTrue(feed(a).contains(myEvent));
        assertFalse(feed(a).contains(friendsEvent));

        toolbar = filterScreen(a);
        View filter = TestSupport.current(a).getView();
        RichPathView map = filter.findViewById(R.id.imgIranMap);
        // Taps the map region named "tehran" at the tap point the view gives for that path, with a
        // down and up 50 ms apart.
        PointF p = map.getTapPoint(map.findRichPathByName("tehran"));
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        TestSupport.idle(300);
        // The province label is " : " followed by the province's name string.
        assertEquals(" : " + a.getString(R.string.tehran), text(filter, R.id.txtFilterProvinceName));
        RecyclerView cities = filter.findViewById(R.id.cities_list_view);
        TestSupport.idle(300);
        // Chooses the first city listed for that province.
        cities.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle(300);
        // The chosen city shows the checked icon, the others the unchecked one.
        for (int pos = 0; pos < 2; pos++)
            assertEquals(pos == 0 ? R.drawable.ic_checked : R.drawable.ic_uncheck, shadowOf(((ImageView) cities.findViewHolderForAdapterPosition(pos)
                    .itemView.findViewById(R.id.imgCityAvatar)).getDrawable()).getCreatedFromResId());
        // The city pass keeps the event at TestSupport.PLACE and drops the one at ISFAHAN.
        applyFilter(a, toolbar);
        assertTrue(feed(a).contains(myEvent));
        assertFalse(feed(a).contains(friendsEvent));

        toolbar = filterScreen(a);
        ((com.google.android.material.textfield.TextInputLayout) TestSupport.current(a).getView().findViewById(R.id.txtFilterEventDate))
                .getEditText().performClick();
        // Picks a day 100 days ahead, between the two events' starts at 20 and 200 days, and only
        // the later event remains.
        PersianCalendar from = new PersianCalendar(System.currentTimeMillis() + 100 * DAY);
        PersianDatePickerDialog.getLastShownDialog().pick(from.getPersianYear(), from.getPersianMonth(), from.getPersianDay());
        applyFilter(a, toolbar);
        assertTrue(feed(a).contains(friendsEvent));
        assertFalse(feed(a).contains(myEvent));
    }

    /** Taps a control of My events, then these views in the dialog it starts, and hands the dialog's result back. */
    private List<String> choose(DashboardActivity a, int control, Class<? extends Activity> dialog, int... taps) throws Exception {
        // Taps the control, builds the started dialog activity from its intent, and taps the given
        // views in that order.
        TestSupport.current(a).getView().findViewById(control).performClick();
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity d = Robolectric.buildActivity(dialog, intent).setup().get();
        for (int tap : taps) d.findViewById(tap).performClick();
        // Hands the dialog's result code and intent back to the dashboard as if the dialog had
        // returned, then waits and reads the feed.
        shadowOf(a).receiveResult(intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        TestSupport.idle(2500);
        return feed(a);
    }

    @Test
    public void myEventsShowOrganisedAndJoinedSortedAndFilteredFromTheirControls() throws Exception {
        TestSupport.use(bob);
        Long friendship = new UserServices().createFriendship(bob.get("ID"), ana.get("ID"), ca);
        // Bob's two events are four days ahead; the user joins only the concert, so Other must not
        // appear in My events.
        String concert = event("Concert", TestSupport.PLACE, 4, 4);
        event("Other", TestSupport.PLACE, 4, 4);
        TestSupport.use(ana);
        new UserServices().updateFriendshipRequest(friendship.toString(), 1, ca);
        // The user's own event, two days ahead at ISFAHAN.
        event("Own", ISFAHAN, 2, 2);
        new EventServices().joinEvent(ana.get("ID"), bob.get("ID"), concert, AttendStatus.ACCEPTED.getValue().toString(), RuntimeEnvironment.getApplication());
        DashboardActivity a = dashboard();
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_my_events);
        TestSupport.idle(2500);
        // Two expected orders: dated is the list's order on opening, placed is the order after
        // sorting by place.
        List<String> dated = List.of("Concert " + tag, "Own " + tag), placed = List.of("Own " + tag, "Concert " + tag);
        assertEquals(dated, feed(a));

        int sort = R.id.txtSort, ok = R.id.btnSortEvents;
        assertEquals(placed, choose(a, sort, SortDialog.class, R.id.rdSortByPlace, ok));
        // Sorting by number of attendees gives the opening order again.
        assertEquals(dated, choose(a, sort, SortDialog.class, R.id.rdSortByNumberOfAttendees, ok));
        assertEquals(placed, choose(a, sort, SortDialog.class, R.id.rdSortByPlace, ok));
        // With no location known yet, sorting by near places keeps the previous order.
        assertEquals(placed, choose(a, sort, SortDialog.class, R.id.rdSortByNearPlaces, ok));
        // Near the Azadi Tower, where the concert is.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A known GPS position, set after the location permission is granted, lets the near-places
        // sort take effect.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7);
        here.setLongitude(51.34);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // With the position set, the concert's event comes first.
        assertEquals(dated, choose(a, sort, SortDialog.class, R.id.rdSortByNearPlaces, ok));
        // Cancelling the sort dialog keeps the current order.
        assertEquals(dated, choose(a, sort, SortDialog.class, R.id.rdSortByPlace, R.id.btnCancelSort));

        // The friends filter leaves only the event created by the friend.
        assertEquals(List.of("Concert " + tag), choose(a, R.id.txtFilter, FilterDialog.class, R.id.chkFilterCreatedByMyFriends, R.id.btnFilterEvents));
        // Cancelling the filter dialog keeps the last applied filter, so the list is unchanged.
        assertEquals(List.of("Concert " + tag), choose(a, R.id.txtFilter, FilterDialog.class, R.id.chkFilterMyFriendsAreIn, R.id.btnCancelFilter));
    }

    @Test
    public void backFromDetailsReturnsToTheListTheyWereOpenedFrom() throws Exception {
        TestSupport.use(ana);
        event("Walk", TestSupport.PLACE, 2, 2);
        DashboardActivity a = dashboard();
        BottomNavigationView tabs = a.findViewById(R.id.bottom_navigation);
        // Runs once from My events and once from the feed, checking each time that back returns to
        // that tab's list.
        for (int tab : new int[]{R.id.page_my_events, R.id.page_events}) {
            tabs.setSelectedItemId(tab);
            TestSupport.idle(2500);
            // The list fragment's class is recorded before the details are opened, to compare
            // after back.
            Class<?> list = TestSupport.current(a).getClass();
            RecyclerView rows = TestSupport.current(a).getView().findViewById(R.id.events_list_view);
            int pos = feed(a).indexOf("Walk " + tag);
            rows.scrollToPosition(pos);
            TestSupport.idle(300);
            rows.findViewHolderForAdapterPosition(pos).itemView.performClick();
            TestSupport.idle(2500);
            Toolbar bar = TestSupport.current(a).getView().findViewById(R.id.toolbarViewEvent);
            // The toolbar's navigation button is an ImageButton child, so every such child is
            // clicked.
            for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
            TestSupport.idle(300);
            assertEquals(list, TestSupport.current(a).getClass());
        }
    }

    @Test
    public void detailsShowEventOrganiserAttendeesAndCommentsAndTheAttendeesOpenProfiles() throws Exception {
        TestSupport.use(ana);
        // The event runs from three to five days ahead, so it has an end date distinct from its
        // start.
        String id = event("Museum", TestSupport.PLACE, 3, 5);
        TestSupport.use(bob);
        new EventServices().joinEvent(bob.get("ID"), ana.get("ID"), id, AttendStatus.ACCEPTED.getValue().toString(), RuntimeEnvironment.getApplication());
        // The friend attends and writes one comment on the organiser's event.
        new UserServices().writeComment(id, ana.get("ID"), bob.get("ID"), "See you there", "0", ca);
        DashboardActivity a = dashboard();
        View v = details(a, id).getView();
        assertEquals("Museum " + tag, text(v, R.id.txtEventNameView));
        // The postal address of TestSupport.PLACE.
        assertEquals("Tehran, Azadi Square", text(v, R.id.txtEventLocationDetail));
        assertEquals("Ana Amini", text(v, R.id.txtOrganizedBy));
        assertFalse(text(v, R.id.txtEventDateView).isEmpty());
        assertEquals(View.VISIBLE, v.findViewById(R.id.txtEventEndDateView).getVisibility());
        assertEquals("18:30", text(v, R.id.txtEventTimeView).trim());
        // The count text starts with the number of attendees, here one.
        assertTrue(text(v, R.id.txtNumberOfAttendees).startsWith("1 "));
        assertEquals(List.of("Bob Bahrami"), rows(v, R.id.event_att_list_view, R.id.txtAttendeeName));
        assertEquals(List.of("See you there"), rows(v, R.id.event_comments_list_view, R.id.txtUserComment));

        // The full attendee list opens each attendee's profile.
        v.findViewById(R.id.txtViewAllAttendees).performClick();
        TestSupport.idle(2500);
        // The attendees screen replaces the details, so the view is read again from the current
        // fragment.
        v = TestSupport.current(a).getView();
        assertEquals("Museum " + tag, text(v, R.id.txtEventNameDash));
        assertEquals(List.of("Bob Bahrami"), rows(v, R.id.lsvEventAttendees, R.id.txtAttendeeName));
        // A row shown again for an attendee without a place shows no place of the last one.
        List<Attendee> people = List.of(new EventServices().loadEventAttendees(id, ca).get(0), new EventServices().loadEventAttendees(id, ca).get(0));
        people.get(1).setLocation(null);
        // An adapter built directly on those two entries lets one holder be bound to each in turn.
        AttendeeAdapter attendees = new AttendeeAdapter(a, people, a.getSupportFragmentManager(), "EventAttendeesFragment");
        AttendeeAdapter.ViewHolder row = attendees.createViewHolder(v.findViewById(R.id.lsvEventAttendees), 0);
        attendees.bindViewHolder(row, 0);
        assertEquals("Tehran", text(row.itemView, R.id.txtAttendeeLocation));
        attendees.bindViewHolder(row, 1);
        // Rebinding to the attendee without a location clears the text rather than keeping
        // "Tehran".
        assertEquals("", text(row.itemView, R.id.txtAttendeeLocation));
        ((RecyclerView) v.findViewById(R.id.lsvEventAttendees)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle(500);
        assertTrue(TestSupport.current(a) instanceof UserProfileFragment);
        // The profile opened is the attendee's, passed as USER_ID.
        assertEquals(bob.get("ID"), TestSupport.current(a).getArguments().getString("USER_ID"));
    }

    @Test
    public void joinAndLeaveChangeCountAndAttendees() throws Exception {
        TestSupport.use(ana);
        String id = event("Cinema", TestSupport.PLACE, 3, 3);
        TestSupport.use(bob);
        View v = details(dashboard(), id).getView();
        TextView join = v.findViewById(R.id.btnJoinEvent);
        // Nobody has joined yet, so the count starts at zero.
        assertTrue(text(v, R.id.txtNumberOfAttendees).startsWith("0 "));

        // Offline, a tap only asks for the connection, and the button can be tapped again.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline tap.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        join.performClick();
        // The offline tap does not leave the button disabled.
        assertTrue(join.isEnabled());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // Back online, joining succeeds and the button turns into the leave action.
        join.performClick();
        TestSupport.idle(1500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.leave), join.getText().toString());
        assertTrue(text(v, R.id.txtNumberOfAttendees).startsWith("1 "));
        // The joining user now shows in the details' attendee list.
        assertEquals(List.of("Bob Bahrami"), rows(v, R.id.event_att_list_view, R.id.txtAttendeeName));

        join.performClick();
        TestSupport.idle(1500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.join), join.getText().toString());
        assertTrue(text(v, R.id.txtNumberOfAttendees).startsWith("0 "));
        // After leaving, the empty attendee list is GONE, not just empty.
        assertEquals(View.GONE, v.findViewById(R.id.event_att_list_view).getVisibility());
    }

    @Test
    public void detailsThatDidNotLoadIgnoreTheAttendeesTap() throws Exception {
        DashboardActivity a = dashboard();
        // No event has this id, so the details never load, and tapping the attendees icon must not
        // navigate away.
        details(a, "999999999").getView().findViewById(R.id.imgEventAttendees).performClick();
        TestSupport.idle(300);
        assertTrue(TestSupport.current(a) instanceof ViewEventsDetailsFragment);
    }

    @Test
    public void filterScreenAppliesAfterTheDashboardIsRecreated() throws Exception {
        // The controller is kept so the same dashboard can be recreated.
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        TestSupport.idle(2500);
        filterScreen(c.get());
        // Recreates the dashboard while the filter screen is shown, then applies the filter on the
        // new instance.
        DashboardActivity a = c.recreate().get();
        TestSupport.idle(300);
        applyFilter(a, TestSupport.current(a).getView().findViewById(R.id.toolbarFilterEvent));
        // Applying the filter returns to EventsFragment even after recreation.
        assertTrue(TestSupport.current(a) instanceof EventsFragment);
    }

    @Test
    public void shareMapsAndReportSendTheirIntents() throws Exception {
        TestSupport.use(ana);
        String id = event("Bazaar", TestSupport.PLACE, 3, 3);
        TestSupport.use(bob);
        DashboardActivity a = dashboard();
        View v = details(a, id).getView();

        v.findViewById(R.id.imgShareEvent).performClick();
        // The share tap starts a chooser wrapping a SEND intent with share_app as its text.
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(a.getString(R.string.share_app), share.getStringExtra(Intent.EXTRA_TEXT));

        v.findViewById(R.id.btnOpenMap).performClick();
        // The map button starts a VIEW intent limited to the maps app package.
        Intent map = started(a);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        // The geo query starts with the event's coordinates, TestSupport.PLACE's 35.6997,51.338,
        // followed by a label in parentheses.
        assertTrue(map.getData().toString().startsWith("geo:0,0?q=35.6997,51.338("));

        ((Toolbar) v.findViewById(R.id.toolbarViewEvent)).getMenu().performIdentifierAction(R.id.action_event_report, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The report action asks for confirmation first; the short wait follows the confirm tap.
        TestSupport.idle(100);
        Intent report = started(a);
        assertEquals(ReportViolationActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the event's id and "EVENT" as the kind of object reported.
        assertEquals(id, report.getStringExtra("OBJECT_ID"));
        assertEquals("EVENT", report.getStringExtra("OBJECT_NAME"));
    }
}
