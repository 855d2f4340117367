package com.taldadex.hamro.create;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.DexterActivity;
import com.taldadex.hamro.AddPhotoToProfileActivity;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.ImagePickerActivity;
import com.taldadex.hamro.MapDialog;
import com.taldadex.hamro.R;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.services.EventServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/** The steps a user takes on the event form and the screens it opens, shared by the create/edit/invite tests. */
final class EventForm {
    static final String PLACE = "{\"name\":\"Azadi Tower\",\"address_compact\":\"Tehran, Azadi Square\",\"postal_address\":\"Tehran, Azadi Square\","
            + "\"city\":\"Tehran\",\"geom\":{\"type\":\"Point\",\"coordinates\":[51.338,35.6997]}}";

    private EventForm() {
    }

    static CommonActivity ca() {
        return new CommonActivity(RuntimeEnvironment.getApplication());
    }

    /** Signs a user up (no guide, no feedback prompt) and returns {id, token}. */
    static String[] user(String first, String last) throws Exception {
        String id = TestSupport.signIn(first, last, "Tehran");
        ca().saveUserData("guide_step", "20");
        return new String[]{id, ca().getUserData("TOKEN", null)};
    }

    static void as(String[] user) {
        ca().saveUserData("ID", user[0]);
        ca().saveUserData("TOKEN", user[1]);
    }

    /** An event of the signed-in user with a photo, starting tomorrow at 18:30; returns its id. */
    static String event(String name) throws Exception {
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86400000L));
        String id = new EventServices().CreateEvent(ca().getUserId_2(), name, PLACE, "Tea and talk", tomorrow, tomorrow, "18:30", null,
                "false", 0, null, 0, "false", ca());
        new EventServices().changePhoto(id, "", "IMG-first.jpg", Uri.fromFile(jpeg()), RuntimeEnvironment.getApplication(), ca());
        return id;
    }

    static File jpeg() throws Exception {
        File jpeg = File.createTempFile("gallery", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return jpeg;
    }

    static DashboardActivity dashboard() throws Exception {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.idle(1500);
        return a;
    }

    static Fragment current(DashboardActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The shown fragment's view, once it has one of the given type (waits for worker threads). */
    static View await(DashboardActivity a, Class<? extends Fragment> type) throws Exception {
        for (int i = 0; i < 100 && !(type.isInstance(current(a)) && current(a).getView() != null); i++) TestSupport.idle(100);
        return current(a).getView();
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
    static String pickPhoto(DashboardActivity a, View form) throws Exception {
        form.findViewById(R.id.layAddImage).performClick();
        TestSupport.idle(200);
        Intent addIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        AddPhotoToProfileActivity add = Robolectric.buildActivity(AddPhotoToProfileActivity.class, addIntent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.btnChoosePhoto).performClick();
        Robolectric.buildActivity(DexterActivity.class, shadowOf(add).getNextStartedActivity()).setup();
        TestSupport.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pickerIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();

        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        shadowOf(add).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ((TextInputLayout) add.findViewById(R.id.txtPhotoCaption)).getEditText().setText("Our poster");
        add.findViewById(R.id.btnUploadPhoto).performClick();
        TestSupport.idle(200);
        Intent photo = shadowOf(add).getResultIntent();
        shadowOf(a).receiveResult(addIntent, shadowOf(add).getResultCode(), photo);
        TestSupport.idle(200);
        return photo.getStringExtra("NAME");
    }

    /** Opens the map from the place field, taps it and confirms the pin; returns the map's result. */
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
        TestSupport.idle(300);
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

    /** Texts of the snackbars now shown in the activity. */
    static String snackbars(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
