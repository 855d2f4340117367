package com.taldadex.hamro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.karumi.dexter.DexterActivity;
import com.taldadex.hamro.services.EventServices;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/** Shared steps of the job tests: users signed up against the backend stand-in (stubs/up.sh). */
public final class TestSupport {
    /** A place as the map's reverse lookup gives it (Persian city and province, GeoJSON [lng, lat]). */
    public static final String PLACE = "{\"name\":\"Azadi Tower\",\"address_compact\":\"Tehran, Azadi Square\",\"postal_address\":\"Tehran, Azadi Square\","
            + "\"city\":\"شهر تهران\",\"province\":\"استان تهران\",\"geom\":{\"type\":\"Point\",\"coordinates\":[51.338,35.6997]}}";

    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private TestSupport() {
    }

    /** A phone number no earlier run has used: 11 digits starting 09. */
    public static String newPhone() {
        return String.format(Locale.ROOT, "09%09d", NEXT.incrementAndGet() % 1000000000L);
    }

    /** The last code the stand-in's SMS gateway wrote for this phone (stubs dir, sms.txt). */
    public static String smsCode(String phone) throws Exception {
        Path sms = Paths.get(System.getProperty("stubs.dir", "/tmp/hamro-stubs"), "sms.txt");
        String code = null;
        for (String line : Files.readAllLines(sms, StandardCharsets.UTF_8)) {
            String[] p = line.trim().split("\\s+");
            if (p.length == 2 && p[0].equals(phone)) code = p[1];
        }
        return code;
    }

    /** Signs a new user up the way RegisterByPhone/RegistrationCode do, with a complete profile; returns the id. */
    public static String signIn(String first, String last, String location) throws Exception {
        CommonActivity ca = new CommonActivity(RuntimeEnvironment.getApplication());
        UserServices us = new UserServices();
        String phone = newPhone();
        ca.saveUserData("Mobile", phone);
        us.RegisterNewUser(phone, ca, null);
        ca.saveUserData("RegDate", DateUtils.getNow().toString());
        ca.saveUserData("CHAT_PASSWORD", "CHAT_PASSWORD_PLACEHOLDER"); // as SplashActivity saves it
        String code = smsCode(phone);
        String id = us.verifyCode(phone, code);
        ca.saveUserData("ID", id);
        ca.saveUserData("TOKEN", code);
        us.UpdateProfileAbout(Long.valueOf(id), first, last, location, null, null, 1, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, ca);
        ca.saveUserData("FirstName", first);
        ca.saveUserData("LastName", last);
        ca.saveUserData("Location", location);
        return id;
    }

    /** Signs a user up who has seen the guides; returns what was saved, to act as that user again with use(). */
    public static Map<String, String> user(String first, String last, String location) throws Exception {
        signIn(first, last, location);
        login().edit().putString("guide_step", "20").commit();
        Map<String, String> prefs = new HashMap<>();
        for (Map.Entry<String, ?> e : login().getAll().entrySet()) prefs.put(e.getKey(), String.valueOf(e.getValue()));
        return prefs;
    }

    /** Makes the user whose prefs user() returned the signed-in one. */
    public static void use(Map<String, String> prefs) {
        SharedPreferences.Editor ed = login().edit().clear();
        for (Map.Entry<String, String> e : prefs.entrySet()) ed.putString(e.getKey(), e.getValue());
        ed.commit();
    }

    private static SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    /** An event of the signed-in user, sent as CreateEventFragment sends it, at 18:30 from/to days from today; returns its id. */
    public static String event(String name, String place, int startDays, int endDays) {
        return event(name, place, startDays, endDays, "false");
    }

    public static String event(String name, String place, int startDays, int endDays, String privateEvent) {
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        CommonActivity ca = new CommonActivity(RuntimeEnvironment.getApplication());
        return new EventServices().CreateEvent(ca.getUserId_2(), name, place, "Tea and talk", day.format(new Date(now + startDays * 86400000L)),
                day.format(new Date(now + endDays * 86400000L)), "18:30", null, "false", 0, null, 0, privateEvent, ca);
    }

    /** A new small JPEG file. */
    public static Uri photo() throws Exception {
        File jpeg = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return Uri.fromFile(jpeg);
    }

    /** Chooses a new photo in AddPhotoToProfileActivity: storage permission, gallery in ImagePickerActivity. */
    public static void choosePhoto(AddPhotoToProfileActivity add) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.btnChoosePhoto).performClick();
        Robolectric.buildActivity(DexterActivity.class, shadowOf(add).getNextStartedActivity()).setup();
        idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pickerIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo()));
        shadowOf(add).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The screen shown in the Dashboard's content area. */
    public static Fragment current(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Texts of the snackbars now shown under root, one a line. */
    public static String snackbars(View root) {
        StringBuilder sb = new StringBuilder();
        if (root.getId() == com.google.android.material.R.id.snackbar_text) sb.append(((TextView) root).getText()).append('\n');
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            sb.append(snackbars(((ViewGroup) root).getChildAt(i)));
        return sb.toString();
    }

    /** Whether a snackbar with this text shows under root, waiting up to about ten seconds for it. */
    public static boolean shows(View root, String text) throws Exception {
        until(() -> snackbars(root).contains(text));
        return snackbars(root).contains(text);
    }

    /** Idles until done holds, for at most about ten seconds (the caller asserts what it waited for). */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) idle(20);
    }

    /** Lets the main looper run what the screens posted, waiting for background work a little. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
