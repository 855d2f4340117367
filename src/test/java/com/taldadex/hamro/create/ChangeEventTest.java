/*
 * Robolectric tests of an organiser's event details screen. Before each test, a user and an event
 * are created and a dashboard is opened on ViewEventsDetailsFragment for that event. Each test
 * goes from the details toolbar or its photo button into EditEventFragment and back, then checks
 * what the server stored by reloading the event through UserServices.getEventDetails. The tests
 * cover an edit that keeps privacy, attendee limit and place, a save the server refuses, a photo
 * that is stored only when the form is saved, and cancelling the event.
 */
package com.taldadex.hamro.create;

import static com.taldadex.hamro.create.EventForm.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.EditEventFragment;
import com.taldadex.hamro.R;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.ViewEventsDetailsFragment;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.services.EventServices;
import com.taldadex.hamro.services.UserServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Jobs 16-18: the organiser edits an event, changes its photo and cancels it from its details. */
@RunWith(RobolectricTestRunner.class)
public class ChangeEventTest {
    /**
     * Set again before each test, so no test sees another's event or screen.
     */
    private String me, eventId;
    private DashboardActivity a;

    @Before
    public void openDetails() throws Exception {
        me = TestSupport.user("Omid", "Sadeghi", "Tehran").get("ID");
        eventId = EventForm.event("Evening walk in the park");
        a = EventForm.dashboard();
        // EventForm.await then waits for the details fragment before any test starts.
        EventForm.ca().openFragment(a, ViewEventsDetailsFragment.newInstance(eventId), "EVENT");
        EventForm.await(a, ViewEventsDetailsFragment.class);
    }

    private Event saved() {
        // Reloads from the server on every call, so each assert reads stored values and not the
        // form's.
        return new UserServices().getEventDetails(eventId, me, EventForm.ca());
    }

    @Test
    public void editsEventAndShowsTheChange() throws Exception {
        // A private event for at most 8 keeps both, and its place, when other fields change.
        String day = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86400000L));
        // The server is changed directly before the form opens, so the form loads a private event
        // limited to 8 attendees.
        new EventServices().EditEvent(eventId, "Evening walk in the park", TestSupport.PLACE, "Tea and talk", day, day, "18:30", "18:30", "false", 0, 0, 8, "true", EventForm.ca());
        EventForm.menu(TestSupport.current(a).getView(), R.id.toolbarViewEvent, R.id.action_event_edit);
        View form = EventForm.await(a, EditEventFragment.class);
        assertEquals("Evening walk in the park", field(form, R.id.txtEventName).getEditText().getText().toString());
        // The location field shows the name, city and address together, while the server stores
        // the name on its own.
        assertEquals("Azadi Tower, Tehran, Azadi Square", field(form, R.id.txtEventLocation).getEditText().getText().toString());
        field(form, R.id.txtEventName).getEditText().setText("Morning walk in the park");
        EventForm.pickTime(a, form, 7, 15);
        ((android.widget.EditText) form.findViewById(R.id.txtRepeatEventTimes)).setText("3");
        EventForm.menu(form, R.id.toolbarEditEvent, R.id.action_create);

        View details = EventForm.await(a, ViewEventsDetailsFragment.class);
        assertEquals("Morning walk in the park", EventForm.text(details, R.id.txtEventNameView));
        // Only hours and minutes are compared, so any seconds after "07:15" in the stored time do
        // not matter.
        assertEquals("07:15", saved().getEventStartTime().substring(0, 5));
        assertEquals(Integer.valueOf(3), saved().getTimes());
        assertEquals(Integer.valueOf(8), saved().getLimitAttendee());
        assertEquals("true", saved().getIsPrivate());
        assertEquals("Azadi Tower", saved().getLocation().get("name").asText());
    }

    @Test
    public void editTheServerRefusesKeepsTheForm() throws Exception {
        // The edit form is reached from the details toolbar.
        EventForm.menu(TestSupport.current(a).getView(), R.id.toolbarViewEvent, R.id.action_event_edit);
        View form = EventForm.await(a, EditEventFragment.class);
        field(form, R.id.txtEventName).getEditText().setText("Morning walk in the park");
        // The session has ended meanwhile, so the server refuses the change.
        EventForm.saveIsRefused(a, form, R.id.toolbarEditEvent, EditEventFragment.class);
    }

    @Test
    public void changesEventPhotoOnce() throws Exception {
        TestSupport.current(a).getView().findViewById(R.id.btnChangeEventPhoto).performClick();
        View form = EventForm.await(a, EditEventFragment.class);
        // The photo is chosen but not saved yet, so the stored avatar is still the old one.
        String photo = EventForm.pickPhoto(a, form);
        assertEquals("IMG-first.jpg", saved().getEventAvatar());
        EventForm.menu(form, R.id.toolbarEditEvent, R.id.action_create);

        EventForm.await(a, ViewEventsDetailsFragment.class);
        assertNotNull(photo);
        // Only after the form is saved does the server hold the chosen photo, together with its
        // caption.
        assertEquals(photo, saved().getEventAvatar());
        assertEquals("Our poster", saved().getAvatarCaption());
    }

    @Test
    public void cancelsEvent() throws Exception {
        // Before cancelling, the event's string form holds the text "null" for eventCanceled.
        assertTrue(saved().toString().contains("\"eventCanceled\" : \"null\""));
        EventForm.menu(TestSupport.current(a).getView(), R.id.toolbarViewEvent, R.id.action_event_cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(1500);
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), a.getString(R.string.cancel_event_sent)));
        // Once cancelled, the event has a cancel value, and its details still come back starting
        // with its name.
        assertNotNull(saved().getEventCanceled());
        assertTrue(saved().toString().startsWith("{\"eventName\" : \"Evening walk in the park\""));
    }
}
