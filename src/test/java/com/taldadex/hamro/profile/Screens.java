package com.taldadex.hamro.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.services.GalleryServices;
import com.taldadex.hamro.utils.DateUtils;
import com.taldadex.hamro.utils.RandomUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Steps the profile and friends tests share: switching the signed-in user, the dashboard, snackbars. */
final class Screens {

    private Screens() {
    }

    static SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
    }

    static CommonActivity ca() {
        return new CommonActivity(RuntimeEnvironment.getApplication());
    }

    /** Signs a user up and returns its saved prefs, so a test can act as that user again with use(). */
    static Map<String, String> user(String first, String last, String location) throws Exception {
        TestSupport.signIn(first, last, location);
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, ?> e : login().getAll().entrySet()) p.put(e.getKey(), String.valueOf(e.getValue()));
        p.put("RegDate", DateUtils.getNow().toString());
        p.put("guide_step", "6");
        use(p);
        return p;
    }

    static void use(Map<String, String> p) {
        SharedPreferences.Editor ed = login().edit().clear();
        for (Map.Entry<String, String> e : p.entrySet()) ed.putString(e.getKey(), e.getValue());
        ed.commit();
    }

    static DashboardActivity dashboard() throws Exception {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.idle(300);
        return a;
    }

    /** The button of the dialog shown last (the app's confirmations). */
    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(800);
    }

    static void open(DashboardActivity a, Fragment f) throws Exception {
        ca().openFragment(a, f, "TEST");
        TestSupport.idle(1500);
    }

    /** Uploads a small JPEG to the signed-in user's gallery the way AddPhotoToProfileActivity does; returns its id. */
    static String upload(String caption) throws Exception {
        File f = jpeg();
        String name = "IMG-" + DateUtils.getTodaySimple("") + "-P" + ca().getUserId_2() + RandomUtils.randomAlphanumerical(3) + ".jpg";
        return new GalleryServices().sendImage(ca().getUserId_2(), caption, DateUtils.getNow().toString(), name, "1",
                Uri.fromFile(f), RuntimeEnvironment.getApplication(), ca());
    }

    static File jpeg() throws Exception {
        File f = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Texts of the snackbars now shown in the activity. */
    static String snackbars(Activity a) {
        return snackbars(a.getWindow().getDecorView());
    }

    static String snackbars(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
