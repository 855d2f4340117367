/*
 * Drives the event form of the dashboard under Robolectric, end to end against the service layer.
 * Each test signs in a fresh user through TestSupport.user and builds a DashboardActivity. The
 * create button then opens CreateEventFragment, and the EventForm steps fill it by starting the
 * photo, map, date and time screens and handing their results back to the activity. Successful
 * saves are checked by waiting for ViewEventsDetailsFragment and reading the event back through
 * UserServices. The checks test taps create after each partial fill and reads the error shown. One
 * test drives MapDialog alone through its search box, and another opens the form in edit mode for
 * an existing event.
 */
package com.taldadex.hamro.create;

import static com.taldadex.hamro.create.EventForm.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.CreateEventFragment;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.MapDialog;
import com.taldadex.hamro.R;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.ViewEventsDetailsFragment;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.services.UserServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 14 and 15: creating an event with the form (place tapped on the map, reverse geocoded), a place found by search, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class CreateEventTest {
    /**
     * Gives each run its own event name, so reading it back cannot match an event from an earlier
     * run. For example, nanoTime % 100000 = 12345 is "9ix" in base 36, and replacing every digit
     * gives "xix", so the name ends in letters only.
     */
    private final String name = "Book club night " + Long.toString(System.nanoTime() % 100000L, 36).replaceAll("[0-9]", "x");

    /**
     * Taps the dashboard's create image and blocks until the shown fragment is a
     * CreateEventFragment with a view; every field lookup in the tests runs against the view
     * returned here.
     */
    private View openForm(DashboardActivity a) throws Exception {
        a.findViewById(R.id.imgCreateEvent).performClick();
        return EventForm.await(a, CreateEventFragment.class);
    }

    @Test
    public void createsEventFromTheFormAndShowsItsDetails() throws Exception {
        // The user's ID is kept because getEventDetails at the end is called as this user.
        String me = TestSupport.user("Sara", "Karimi", "Tehran").get("ID");
        DashboardActivity a = EventForm.dashboard();
        View form = openForm(a);
        // The picture name the photo screen returned is compared later with the saved event's
        // avatar.
        String photo = EventForm.pickPhoto(a, form);
        field(form, R.id.txtEventName).getEditText().setText(name);
        Intent place = EventForm.pickPlace(a, form);
        // The location field shows the map result's name and compact address joined by ", ", while
        // the details screen later shows the postal address from the same result.
        assertEquals(place.getStringExtra("name") + ", " + place.getStringExtra("address_compact"),
                field(form, R.id.txtEventLocation).getEditText().getText().toString());
        // Two days ahead keeps the start inside the one-month limit that formShowsItsChecksInOrder
        // trips with 40 days.
        EventForm.pickDate(form, 2, false);
        EventForm.pickTime(a, form, 18, 30);
        ((android.widget.EditText) form.findViewById(R.id.txtEventAttendeeLimitedTo)).setText("12");
        // The repeat box is ticked before the frequency is chosen; spinner index 1 is what
        // getFrequency is expected to hold afterwards.
        form.findViewById(R.id.chkRepeatEvent).performClick();
        ((android.widget.Spinner) form.findViewById(R.id.drpEventRepeatFrequency)).setSelection(1);
        // The create action saves the form; waiting for the details fragment is how the test knows
        // the save went through.
        EventForm.menu(form, R.id.toolbarCreateEvent, R.id.action_create);

        View details = EventForm.await(a, ViewEventsDetailsFragment.class);
        assertEquals(name, EventForm.text(details, R.id.txtEventNameView));
        assertEquals(place.getStringExtra("postal_address"), EventForm.text(details, R.id.txtEventLocationDetail));
        // The event id comes from the details fragment's arguments, so the record is fetched from
        // the server rather than read off the screen.
        Event e = new UserServices().getEventDetails(TestSupport.current(a).getArguments().getString("EVENT_ID"), me, EventForm.ca());
        assertEquals(photo, e.getEventAvatar());
        // Only the first five characters are compared, so a stored value with seconds, such as
        // "18:30:00", still matches.
        assertEquals("18:30", e.getEventStartTime().substring(0, 5));
        assertEquals(Integer.valueOf(12), e.getLimitAttendee());
        // The repeat flag is stored and compared as the string "true", not as a boolean.
        assertEquals("true", e.getRepeatable());
        assertEquals(Integer.valueOf(1), e.getFrequency());
    }

    /**
     * Builds MapDialog on its own, without the intent the form would send, and searches instead of
     * tapping the map.
     */
    @Test
    public void searchedPlaceIsPinnedAndReturned() throws Exception {
        TestSupport.user("Hoda", "Nazari", "Tehran");
        MapDialog map = Robolectric.buildActivity(MapDialog.class).setup().get();
        // Gives the map screen time to finish laying out before the search box is looked up.
        TestSupport.idle(300);
        // The SearchView has no id lookup here, so it is found by type in the window's view tree.
        SearchView search = find(map.getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        // The second argument submits the query as well as setting it.
        search.setQuery("میلاد", true);
        RecyclerView results = map.findViewById(R.id.lsvSearchMap);
        // The search and the pinned place's address are looked up off the UI thread: their
        // results show only once it has run again.
        assertNull(results.getAdapter());
        // Polls until the worker thread's search result has reached the list, then idles so the
        // rows are laid out before they are read.
        TestSupport.until(() -> results.getAdapter() != null);
        TestSupport.idle(300);
        // The query is expected to match exactly one place.
        assertEquals(1, results.getAdapter().getItemCount());
        // Tapping the only row pins that place; its address is then looked up before the confirm
        // frame appears.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        View confirm = map.findViewById(R.id.frSearchMap);
        // Right after the tap the confirm frame is still INVISIBLE, because the address lookup has
        // not returned yet.
        assertEquals(View.INVISIBLE, confirm.getVisibility());
        TestSupport.until(() -> confirm.getVisibility() == View.VISIBLE);
        // The confirm button sets the activity's result, which carries the place's name and
        // coordinates.
        map.findViewById(R.id.fabSearchMap).performClick();
        Intent place = shadowOf(map).getResultIntent();
        assertEquals("برج میلاد", place.getStringExtra("name"));
        // Latitude is compared within 1e-6; 0 is only the default returned if the extra is
        // missing.
        assertEquals(35.7448, place.getDoubleExtra("lat", 0), 1e-6);
    }

    /**
     * Depth-first search returning the first view of the given type in pre-order: the root itself
     * if it matches, else the first match among children from left to right. A non-ViewGroup ends
     * the loop at once because the instanceof test is part of the loop condition, and null comes
     * back when nothing matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Taps create after each partial fill; each tap reports the next unmet check, so the test
     * fixes one field at a time: photo, name, place, date, time, and finally a refused save.
     */
    @Test
    public void formShowsItsChecksInOrder() throws Exception {
        TestSupport.user("Mina", "Rahimi", "Tehran");
        DashboardActivity a = EventForm.dashboard();
        View form = openForm(a);
        EventForm.menu(form, R.id.toolbarCreateEvent, R.id.action_create);
        // A missing photo is reported as a message in the window, not as a field error.
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), a.getString(R.string.avatar_is_required)));

        EventForm.pickPhoto(a, form);
        field(form, R.id.txtEventName).getEditText().setText("Meet up 1");
        EventForm.menu(form, R.id.toolbarCreateEvent, R.id.action_create);
        // "Meet up 1" fails the name check with field_more_than.
        assertEquals(a.getString(R.string.field_more_than), field(form, R.id.txtEventName).getError());

        field(form, R.id.txtEventName).getEditText().setText(name);
        EventForm.menu(form, R.id.toolbarCreateEvent, R.id.action_create);
        // A valid name clears its error on the next tap, and the location becomes the reported
        // field.
        assertNull(field(form, R.id.txtEventName).getError());
        assertEquals(a.getString(R.string.field_is_required), field(form, R.id.txtEventLocation).getError());

        EventForm.pickPlace(a, form);
        // Tapping the date field's end icon before any start date is set shows
        // select_event_start_date at once, without tapping create.
        field(form, R.id.txtEventDate).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertEquals(a.getString(R.string.select_event_start_date), field(form, R.id.txtEventDate).getError());
        EventForm.menu(form, R.id.toolbarCreateEvent, R.id.action_create);
        assertEquals(a.getString(R.string.field_is_required), field(form, R.id.txtEventDate).getError());

        // Forty days ahead is past the one-month start limit.
        EventForm.pickDate(form, 40, false);
        EventForm.menu(form, R.id.toolbarCreateEvent, R.id.action_create);
        assertEquals(a.getString(R.string.start_date_greater_one_month), field(form, R.id.txtEventDate).getError());

        // A start three days ahead followed by an end one day ahead puts the end before the start,
        // which the field reports as soon as the end date is picked.
        EventForm.pickDate(form, 3, false);
        EventForm.pickDate(form, 1, true);
        assertEquals(a.getString(R.string.start_date_greater_end_date), field(form, R.id.txtEventDate).getError());

        EventForm.menu(form, R.id.toolbarCreateEvent, R.id.action_create);
        // With name, place and date valid, the missing time is the last field error.
        assertEquals(a.getString(R.string.field_is_required), field(form, R.id.txtEventTime).getError());
        // The form is still the shown fragment, so none of the failed taps moved on to the details
        // screen.
        assertTrue(TestSupport.current(a) instanceof CreateEventFragment);

        // The session has ended meanwhile, so the server refuses the event: the form stays and says so.
        EventForm.pickTime(a, form, 18, 30);
        // saveIsRefused ends the session by storing "0" as the token before tapping create.
        EventForm.saveIsRefused(a, form, R.id.toolbarCreateEvent, CreateEventFragment.class);
    }

    /**
     * Opens the same form for an existing event and checks that saving updates that event rather
     * than creating another.
     */
    @Test
    public void formOpenedToEditAnEventSavesItAndItsNewPhoto() throws Exception {
        String me = TestSupport.user("Reza", "Moradi", "Tehran").get("ID");
        // EventForm.event creates the event with a first photo, so the new pick must replace it.
        String eventId = EventForm.event("Evening walk in the park");
        DashboardActivity a = EventForm.dashboard();
        // EDIT_MODE and EVENT_ID are added to the fragment's arguments before openFragment
        // attaches it, so the form starts in edit mode for that event.
        CreateEventFragment edit = CreateEventFragment.newInstance(me);
        edit.getArguments().putString("EVENT_ID", eventId);
        edit.getArguments().putBoolean("EDIT_MODE", true);
        EventForm.ca().openFragment(a, edit, "CREATE_EVENT");
        View form = EventForm.await(a, CreateEventFragment.class);
        String photo = EventForm.pickPhoto(a, form);
        field(form, R.id.txtEventName).getEditText().setText(name);
        EventForm.pickPlace(a, form);
        // Two days ahead keeps the start inside the one-month limit.
        EventForm.pickDate(form, 2, false);
        EventForm.pickTime(a, form, 18, 30);
        EventForm.menu(form, R.id.toolbarCreateEvent, R.id.action_create);

        EventForm.await(a, ViewEventsDetailsFragment.class);
        // Reading back by the original id shows the edit changed that event's name and photo.
        Event e = new UserServices().getEventDetails(eventId, me, EventForm.ca());
        assertEquals(name, e.getEventName());
        assertEquals(photo, e.getEventAvatar());
    }
}
