package com.taldadex.hamro.create;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.AddPhotoToProfileActivity;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.MapDialog;
import com.taldadex.hamro.R;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.services.EventServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;



import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/** The steps a user takes on the event form and the screens it opens, shared by the create/edit/invite tests. */
final class EventForm {
    private EventForm() {
    }

    static CommonActivity ca() {
        return new CommonActivity(RuntimeEnvironment.getApplication());
    }

    /** An event of the signed-in user with a photo, starting tomorrow at 18:30; returns its id. */
    static String event(String name) throws Exception {
        String id = TestSupport.event(name, TestSupport.PLACE, 1, 1);
        new EventServices().changePhoto(id, "", "IMG-first.jpg", TestSupport.photo(), RuntimeEnvironment.getApplication(), ca());
        return id;
    }

    static DashboardActivity dashboard() throws Exception {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.idle(1500);
        return a;
    }

    /** The shown fragment's view, once it has one of the given type (waits for worker threads). */
    static View await(DashboardActivity a, Class<? extends Fragment> type) throws Exception {
        TestSupport.until(() -> type.isInstance(TestSupport.current(a)) && TestSupport.current(a).getView() != null);
        return TestSupport.current(a).getView();
    }

    static TextInputLayout field(View form, int id) {
        return form.findViewById(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void menu(View root, int toolbarId, int itemId) throws Exception {
        ((Toolbar) root.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
        TestSupport.idle(300);
    }

    /** Taps the form's image area and picks a new JPEG from the gallery; returns the picture's name. */
    /** Ends the session so the server refuses the save, saves, and checks the form stays and says so. */
    static void saveIsRefused(DashboardActivity a, View form, int toolbarId, Class<? extends Fragment> type) throws Exception {
        ca().saveUserData("TOKEN", "0");
        menu(form, toolbarId, R.id.action_create);
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), a.getString(R.string.create_event_not_saved)));
        assertTrue(type.isInstance(TestSupport.current(a)));
    }

    static String pickPhoto(DashboardActivity a, View form) throws Exception {
        form.findViewById(R.id.layAddImage).performClick();
        TestSupport.idle(200);
        Intent addIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        AddPhotoToProfileActivity add = Robolectric.buildActivity(AddPhotoToProfileActivity.class, addIntent).setup().get();
        TestSupport.choosePhoto(add);
        ((TextInputLayout) add.findViewById(R.id.txtPhotoCaption)).getEditText().setText("Our poster");
        add.findViewById(R.id.btnUploadPhoto).performClick();
        TestSupport.idle(200);
        Intent photo = shadowOf(add).getResultIntent();
        shadowOf(a).receiveResult(addIntent, shadowOf(add).getResultCode(), photo);
        TestSupport.idle(200);
        return photo.getStringExtra("NAME");
    }

    /** Opens the map from the place field, taps it and confirms the pin once its address has come; returns the map's result. */
    static Intent pickPlace(DashboardActivity a, View form) throws Exception {
        field(form, R.id.txtEventLocation).getEditText().performClick();
        Intent mapIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        MapDialog map = Robolectric.buildActivity(MapDialog.class, mapIntent).setup().get();
        TestSupport.idle(300);
        View mapView = map.findViewById(R.id.searchMapView12);
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.until(() -> map.findViewById(R.id.frSearchMap).getVisibility() == View.VISIBLE);
        map.findViewById(R.id.fabSearchMap).performClick();
        Intent place = shadowOf(map).getResultIntent();
        shadowOf(a).receiveResult(mapIntent, shadowOf(map).getResultCode(), place);
        TestSupport.idle(200);
        return place;
    }

    /** Picks the start date days from today in the date picker (or, with the end icon, the end date). */
    static void pickDate(View form, int days, boolean end) throws Exception {
        TextInputLayout date = field(form, R.id.txtEventDate);
        if (end) {
            date.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        } else {
            date.getEditText().performClick();
        }
        TestSupport.idle(200);
        PersianCalendar day = new PersianCalendar(System.currentTimeMillis() + days * 86400000L);
        PersianDatePickerDialog.getLastShownDialog().pick(day.getPersianYear(), day.getPersianMonth(), day.getPersianDay());
        TestSupport.idle(200);
    }

    static void pickTime(DashboardActivity a, View form, int hour, int minute) throws Exception {
        field(form, R.id.txtEventTime).getEditText().performClick();
        TestSupport.idle(300);
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("TIME_PICKER");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(200);
    }
}
