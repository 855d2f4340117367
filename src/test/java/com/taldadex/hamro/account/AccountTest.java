/*
 * Runs the sign-up and profile screens under Robolectric against the running backend. enterPhone
 * and enterCode fill in and submit the two registration screens, then idle the main looper for 1.5
 * s; signUp chains the two, using the SMS code read back through TestSupport. Tests then check
 * three things: user data through the shared CommonActivity, the activities started as reported by
 * started(), and the snackbars and dialogs shown. started() drains the queue of started
 * activities, so a test calls it once with no check to discard earlier starts before checking what
 * a later step starts. guide, tap and has work on the GuideView overlay that the Dashboard adds to
 * its decor view.
 */
package com.taldadex.hamro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.CreateEventFragment;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.EditProfileAboutFullActivity;
import com.taldadex.hamro.PrivacyPolicyActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.RegisterByEmailActivity;
import com.taldadex.hamro.RegisterByPhoneActivity;
import com.taldadex.hamro.RegistrationCodeActivity;
import com.taldadex.hamro.SplashActivity;
import com.taldadex.hamro.TestSupport;
import com.taldadex.hamro.UserProfileFragment;
import com.taldadex.hamro.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/** Jobs 1-7 and 37: sign-up by phone, code check, resend, change number, privacy policy, e-mail screen, guide, edit profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Built on the application rather than on a screen, so a test can read and seed user data
     * (Mobile, RegDate, guide_step) while no activity is open.
     */
    private final CommonActivity ca = new CommonActivity(RuntimeEnvironment.getApplication());

    /**
     * Callers pass the number either whole or without its leading 0; both forms reach the same
     * saved Mobile, as phoneNumberGetsACode shows.
     */
    private RegisterByPhoneActivity enterPhone(String phone) throws Exception {
        RegisterByPhoneActivity a = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
        ((TextInputLayout) a.findViewById(R.id.txtRegPhoneNumber)).getEditText().setText(phone);
        a.findViewById(R.id.btnSendRegCode).performClick();
        // The 1.5 s idle gives the registration request time to finish and post its result before
        // the caller checks user data or started activities.
        TestSupport.idle(1500);
        return a;
    }

    private RegistrationCodeActivity enterCode(String code) throws Exception {
        RegistrationCodeActivity a = Robolectric.buildActivity(RegistrationCodeActivity.class).setup().get();
        // Five boxes take one digit each. A four-digit code leaves the fifth box empty, as
        // wrongOrShortCodeIsRefused needs; a code longer than five would run past this array.
        int[] boxes = {R.id.txtVerificationCode1, R.id.txtVerificationCode2, R.id.txtVerificationCode3, R.id.txtVerificationCode4, R.id.txtVerificationCode5};
        for (int i = 0; i < code.length(); i++) ((EditText) a.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        a.findViewById(R.id.btnVerifyCode).performClick();
        TestSupport.idle(1500);
        return a;
    }

    /** A new user signed in through the two screens, with no profile yet. */
    private String signUp() throws Exception {
        // The leading 0 is dropped: "09123456789" is typed as "9123456789", and the screen still
        // saves the full number.
        String phone = TestSupport.newPhone();
        enterPhone(phone.substring(1));
        enterCode(TestSupport.smsCode(phone));
        // A right code starts SplashActivity. The check also drains the queue, so later started()
        // calls see only new starts.
        assertTrue(started().contains("SplashActivity"));
        return ca.getUserId_2();
    }

    @Test
    public void phoneNumberGetsACode() throws Exception {
        String phone = TestSupport.newPhone();
        enterPhone(phone.substring(1));
        assertTrue(started().contains("RegistrationCodeActivity"));
        // The screen saves the full 11-digit number even though it was typed without its leading
        // 0.
        assertEquals(phone, ca.getUserData("Mobile", null));
        assertNotNull(ca.getUserId_2());
        // The SMS gateway sends five-digit codes, matching the five boxes in enterCode.
        assertEquals(5, TestSupport.smsCode(phone).length());
    }

    @Test
    public void badNumbersAreRefused() throws Exception {
        // Seven digits fail the screen's own length check, so no request is sent.
        RegisterByPhoneActivity a = enterPhone("0912345");
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), a.getString(R.string.prompt_phone_number_length)));
        // Eleven characters starting 09 pass the screen; the server answers with ERROR 7000.
        a = enterPhone("0912345678x");
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), a.getString(R.string.err_7000)));
        // After the server error the send button is usable again, so the user can retry.
        assertTrue(a.findViewById(R.id.btnSendRegCode).isEnabled());
        // Neither attempt started an activity: started() was not called before in this test, so
        // the queue covers both attempts.
        assertEquals("", started());
    }

    @Test
    public void rightCodeLandsOnTheDashboard() throws Exception {
        String id = signUp();
        assertNotNull(ca.getUserToken());
        // signUp leaves the profile empty, yet SplashActivity below still routes the user to the
        // Dashboard.
        assertNull(ca.getUserData("FirstName", null));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(started().contains("DashboardActivity"));
        assertEquals(id, ca.getUserId_2());
    }

    @Test
    public void wrongOrShortCodeIsRefused() throws Exception {
        String phone = TestSupport.newPhone();
        enterPhone(phone);
        String code = TestSupport.smsCode(phone);
        // Drops the RegistrationCodeActivity start, so the check at the end sees only starts
        // caused by the two code attempts.
        started();
        RegistrationCodeActivity a = enterCode(code.substring(0, 4));
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), a.getString(R.string.incorrect_verification_code)));
        // Only the first digit changes: a leading '1' becomes '2' and any other digit becomes '1'.
        // For example, "13579" becomes "23579" and "54321" becomes "14321", so the code keeps five
        // digits but is always wrong.
        a = enterCode((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), a.getString(R.string.problem_with_sending_SMS)));
        assertEquals("", started());
        // A refused code saves no token.
        assertNull(ca.getUserToken());
    }

    @Test
    public void resendWaitsTenMinutes() throws Exception {
        String phone = TestSupport.newPhone();
        enterPhone(phone);
        String first = TestSupport.smsCode(phone);
        RegistrationCodeActivity a = Robolectric.buildActivity(RegistrationCodeActivity.class).setup().get();
        a.findViewById(R.id.txtResendVerifyCode).performClick();
        TestSupport.idle(300);
        // try_again holds a %d placeholder. Splitting on "%d" keeps the text before it, so the
        // check passes whatever number the screen fills in.
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), a.getString(R.string.try_again).split("%d")[0]));

        // Moves the registration time 11 minutes back, past the ten-minute wait, in the
        // Date.toString form that signIn also saves.
        ca.saveUserData("RegDate", new Date(DateUtils.getNow().getTime() - 11 * 60000L).toString());
        a = Robolectric.buildActivity(RegistrationCodeActivity.class).setup().get();
        a.findViewById(R.id.txtResendVerifyCode).performClick();
        TestSupport.idle(1500);
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), a.getString(R.string.verification_code_has_sent)));
        // Only the new code lets the user in.
        started();
        enterCode(first);
        assertEquals("", started());
        // smsCode returns the last line for this phone, so this is the resent code.
        enterCode(TestSupport.smsCode(phone));
        assertTrue(started().contains("SplashActivity"));
    }

    @Test
    public void resendThatFailsIsReportedAndKeepsTheCoolDown() throws Exception {
        String regDate = new Date(DateUtils.getNow().getTime() - 11 * 60000L).toString();
        ca.saveUserData("RegDate", regDate);
        // Eleven characters with a letter pass the screen but not the server, so the resend fails.
        ca.saveUserData("Mobile", "0912345678x"); // the server answers with ERROR 7000
        RegistrationCodeActivity a = Robolectric.buildActivity(RegistrationCodeActivity.class).setup().get();
        a.findViewById(R.id.txtResendVerifyCode).performClick();
        assertTrue(TestSupport.shows(a.getWindow().getDecorView(), a.getString(R.string.err_7000)));
        // A failed resend leaves RegDate untouched, so the cool-down does not restart.
        assertEquals(regDate, ca.getUserData("RegDate", null));
    }

    @Test
    public void changeNumberClearsTheUser() throws Exception {
        enterPhone(TestSupport.newPhone());
        RegistrationCodeActivity a = Robolectric.buildActivity(RegistrationCodeActivity.class).setup().get();
        a.findViewById(R.id.txtChangePhoneNumber).performClick();
        // Changing the number removes both the saved id and the mobile number before returning to
        // the phone screen.
        assertNull(ca.getUserId_2());
        assertNull(ca.getUserData("Mobile", null));
        assertTrue(started().contains("RegisterByPhoneActivity"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void privacyPolicyOpens() {
        RegisterByPhoneActivity a = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
        a.findViewById(R.id.txtOpenPrivacyPolicy).performClick();
        assertTrue(started().contains("PrivacyPolicyActivity"));
        PrivacyPolicyActivity p = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertTrue(((TextView) p.findViewById(R.id.txtPrivacyPolicy)).getText().toString().contains("mobile number"));
    }

    @Test
    public void emailScreenOpens() {
        RegisterByEmailActivity a = Robolectric.buildActivity(RegisterByEmailActivity.class).setup().get();
        // The e-mail screen is only checked for showing its title.
        assertTrue(has(a.getWindow().getDecorView(), a.getString(R.string.account_register_email_title)));
    }

    @Test
    public void guideWalksThroughTheDashboard() throws Exception {
        // signIn sets no guide_step (unlike user(), which sets "20"), so the Dashboard starts its
        // guide from the beginning.
        TestSupport.signIn("Sara", "Rahimi", "Tehran");
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.idle(500);
        assertTrue(has(guide(d), d.getString(R.string.title_home)));
        // tap sends only a touch-down; the step change asserted next shows that the guide advances
        // on it.
        tap(guide(d));
        // After the first step is dismissed, the saved step is "0" and the guide moves on to
        // Events.
        assertEquals("0", ca.getUserData("guide_step", null));
        assertTrue(has(guide(d), d.getString(R.string.events)));
    }

    @Test
    public void editedProfilePassesTheProfileCheck() throws Exception {
        String id = signUp();
        ca.saveUserData("guide_step", "6");
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TestSupport.idle(500);
        started();
        d.findViewById(R.id.imgCreateEvent).performClick();
        TestSupport.idle(300);
        // Creating an event without a profile is refused with this snackbar.
        assertTrue(TestSupport.shows(d.getWindow().getDecorView(), d.getString(R.string.update_profile_info_first)));
        // The snackbar's action opens the edit-profile screen for the signed-up user.
        d.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(id, i.getStringExtra("USER_ID"));

        EditProfileAboutFullActivity e = Robolectric.buildActivity(EditProfileAboutFullActivity.class, i).setup().get();
        TestSupport.idle(800);
        e.findViewById(R.id.btnSaveProfile).performClick();
        // Saving the empty form sets an error on the first-name field, and the screen stays open.
        assertNotNull(((EditText) e.findViewById(R.id.txtEditFirstName)).getError());
        ((EditText) e.findViewById(R.id.txtEditFirstName)).setText("Reza");
        ((EditText) e.findViewById(R.id.txtEditLastName)).setText("Karimi");
        ((EditText) e.findViewById(R.id.txtEditLocation)).setText("Shiraz");
        ((EditText) e.findViewById(R.id.txtEditOccupation)).setText("Teacher");
        ((EditText) e.findViewById(R.id.txtEditEmail)).setText("reza@mail.example");
        ((EditText) e.findViewById(R.id.txtEditShareables)).setText("Board games");
        // Each checkbox starts unchecked, so a single click checks it. The checks at the end
        // expect pet and transport checked and car unchecked.
        e.findViewById(R.id.chkEditPet).performClick();
        e.findViewById(R.id.chkEditTransport).performClick();
        e.findViewById(R.id.btnSaveProfile).performClick();
        TestSupport.idle(1500);
        // A valid save finishes the screen and stores the first name in the user data.
        assertTrue(e.isFinishing());
        assertEquals("Reza", ca.getUserData("FirstName", null));
        // The Dashboard opens on the profile, which shows the saved name.
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DashboardActivity p = Robolectric.buildActivity(DashboardActivity.class, profile).setup().get();
        TestSupport.idle(1500);
        assertTrue(TestSupport.current(p) instanceof UserProfileFragment);
        assertEquals("Reza Karimi", ((TextView) p.findViewById(R.id.txtUserNameProfile)).getText().toString());

        // The first Dashboard, d, now passes the profile check, so the same tap shows the
        // create-event form.
        d.findViewById(R.id.imgCreateEvent).performClick();
        TestSupport.idle(500);
        assertTrue(TestSupport.current(d) instanceof CreateEventFragment);
        // The saved profile comes back in the form.
        e = Robolectric.buildActivity(EditProfileAboutFullActivity.class, i).setup().get();
        TestSupport.idle(800);
        assertEquals("Teacher", ((EditText) e.findViewById(R.id.txtEditOccupation)).getText().toString());
        assertEquals("reza@mail.example", ((EditText) e.findViewById(R.id.txtEditEmail)).getText().toString());
        assertEquals("Board games", ((EditText) e.findViewById(R.id.txtEditShareables)).getText().toString());
        assertTrue(((CheckBox) e.findViewById(R.id.chkEditPet)).isChecked());
        assertTrue(((CheckBox) e.findViewById(R.id.chkEditTransport)).isChecked());
        assertFalse(((CheckBox) e.findViewById(R.id.chkEditCar)).isChecked());
    }

    /** Short names of the activities started since the last call. */
    private static String started() {
        // For an activity in the app's package the short class name is ".SplashActivity", so
        // substring(1) gives "SplashActivity". Names are joined with spaces, and callers match
        // them with contains(); intents with no component are skipped.
        StringBuilder sb = new StringBuilder();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (i.getComponent() != null) sb.append(i.getComponent().getShortClassName().substring(1)).append(' ');
        return sb.toString();
    }

    private static GuideView guide(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // Walks the decor's children from the last added, so the topmost GuideView wins; returns
        // null when no guide is shown.
        for (int i = decor.getChildCount() - 1; i >= 0; i--)
            if (decor.getChildAt(i) instanceof GuideView) return (GuideView) decor.getChildAt(i);
        return null;
    }

    private static void tap(View v) throws Exception {
        // Down time and event time are both now, and the touch lands at (1, 1) inside the overlay.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        TestSupport.idle(100);
    }

    /** Whether a view under v shows this text. */
    private static boolean has(View v, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring case,
        // so a title that is part of a longer text still counts.
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
