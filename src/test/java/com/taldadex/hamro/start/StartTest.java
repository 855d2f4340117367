/*
 * Robolectric tests that resolve the app's launcher intent, check that it targets SplashActivity,
 * build that activity, and read which activity it starts next, once with no stored user data and
 * once after saving an ID and a TOKEN.
 */
package com.taldadex.hamro.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.RegisterByPhoneActivity;
import com.taldadex.hamro.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher screen sends a new user to sign-up and a signed-in user to the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * setup() runs create, start and resume, so the splash screen's first started activity is
     * recorded by then; if it started none, the shadow gives null and the chained call throws.
     */
    private String nextScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newUserGoesToSignUp() {
        assertEquals(RegisterByPhoneActivity.class.getName(), nextScreen());
    }

    @Test
    public void signedInUserGoesToDashboard() {
        // Saved before nextScreen builds the splash screen, because it picks its target during
        // setup.
        CommonActivity ca = new CommonActivity(RuntimeEnvironment.getApplication());
        ca.saveUserData("ID", "7");
        ca.saveUserData("TOKEN", "12345");
        assertEquals(DashboardActivity.class.getName(), nextScreen());
    }
}
