/*
 * Static helpers for the profile tests: building a fresh CommonActivity on the Robolectric
 * application, launching the dashboard, opening fragments, pressing a confirmation and uploading
 * an image. Each UI step ends with a fixed TestSupport.idle wait so background work finishes
 * before the caller asserts.
 */
package com.taldadex.hamro.profile;

import android.content.DialogInterface;
import android.view.View;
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



/** Steps the profile and friends tests share: the dashboard, confirmations, uploads. */
final class Screens {

    private Screens() {
    }

    static CommonActivity ca() {
        // A new CommonActivity is built on every call, and no instance is kept between calls.
        return new CommonActivity(RuntimeEnvironment.getApplication());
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
        // The name joins today's date, the current user's id and three random characters, so two
        // uploads on the same day get different names.
        String name = "IMG-" + DateUtils.getTodaySimple("") + "-P" + ca().getUserId_2() + RandomUtils.randomAlphanumerical(3) + ".jpg";
        return new GalleryServices().sendImage(ca().getUserId_2(), caption, DateUtils.getNow().toString(), name, "1",
                TestSupport.photo(), RuntimeEnvironment.getApplication(), ca());
    }

    static String text(View root, int id) {
        // The view must exist and be a TextView, or this fails with a NullPointerException or a
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
