/*
 * Shows the splash screen, sets up push messaging and the "fa" locale, then sends the user to the
 * dashboard or to phone registration. onCreate asks for notification permission, starts Firebase,
 * subscribes to a topic and requests the FCM token. That token arrives later through a callback
 * that fills FCMToken. letUserIn runs at the end of onCreate and reads the stored user id and
 * token. When both are present it starts a status request, which on success syncs FCMToken to the
 * server, and it opens the dashboard without waiting for either reply. getVersion (an update
 * prompt keyed on a stored version code) and doAnimation (two images sliding across the screen)
 * are separate entry points that end in letUserIn or in nothing.
 */
package com.taldadex.hamro;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taldadex.hamro.data.model.Version;
import com.taldadex.hamro.services.CommonServices;
import com.taldadex.hamro.services.ServiceResultReceiver;
import com.taldadex.hamro.services.retrofit.APIClient;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    /**
     * Start delay of the slide-out animators in doAnimation; the left image waits this plus 50 ms.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 1000;
    private static final String TAG = "FCM";
    private static final String FcmTag = "HamroFcm";
    /**
     * Topic this device subscribes to in onCreate, so messages sent to this topic reach it.
     */
    private static final String FcmTopic = "Hamro";
    /**
     * Half the display width in pixels, set in doAnimation and used to place both images off and
     * on screen.
     */
    private float halfW;
    TextView txtSplashAppVersion;
    TextView tv;
    AlertDialog.Builder builder;
    private ServiceResultReceiver mServiceResultReceiver;
    /**
     * Starts empty and is filled only by the getToken callback; letUserIn treats any value of 4 or
     * fewer characters as not yet available.
     */
    private String FCMToken = "";
    String txtView = "";
    CommonActivity ca;
    ImageView imgLeft, imgRight;
    /**
     * Decided by the update dialog's button: true continues to letUserIn, false finishes the
     * activity.
     */
    boolean letIn = false;
    /**
     * Duration in ms of each of the four animators in doAnimation.
     */
    long animationDur = 700l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Gives access to stored user data and to the connectivity checks used throughout this
        // class.
        ca = new CommonActivity(getBaseContext());

        // The permission request is asynchronous, so onCreate carries on and routes the user
        // whatever the answer turns out to be.
        askNotificationPermission();

        // Firebase must be initialised before the FirebaseMessaging calls below use it.
        FirebaseApp.initializeApp(this.getApplicationContext());
        // Lets the SDK create and refresh the registration token without further calls.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // The subscription result is ignored; the completion listener does nothing on success or
        // failure.
        FirebaseMessaging.getInstance().subscribeToTopic(FcmTopic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });

        // Get FCM token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    // Runs later on the main thread, possibly after letUserIn has already finished
                    // this activity; on failure FCMToken stays empty.
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.e("FCM", "Error in get FCM TOKEN FROM Google");
                            return;
                        }

                        // Get new FCM registration token
                        FCMToken = task.getResult();
                    }
                });

        // Chat password
        ca.saveUserData("CHAT_PASSWORD", "CHAT_PASSWORD_PLACEHOLDER");

        // Builder shared with getVersion, which fills and shows the update dialog.
        builder = new AlertDialog.Builder(this);
        tv = new TextView(this);
        txtSplashAppVersion = findViewById(R.id.txtSplashAppVersion);
        // Only the version label and a trailing space are set here; no version number is appended
        // in this class.
        txtSplashAppVersion.setText(getString(R.string.version) + " ");

        // Set Default Locale to FA
        Locale locale = new Locale("fa");
        // Sets the JVM default locale, which affects formatting, and then pushes "fa" into the
        // base context resources so later string lookups resolve against it.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Routing runs immediately rather than after a delay or animation, so the FCM token is
        // usually still pending at this point.
        letUserIn();
    }

    /**
     * On API 33+ the request is made only when the permission is not yet granted and the system
     * suggests no rationale. Below API 33 notifications need no runtime grant, so nothing happens.
     * Request code 101 is what a result callback would receive.
     */
    private void askNotificationPermission() {
        // This is only necessary for API Level >= 33 (Android 13)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // FCM SDK (and your app) can post notifications.
            } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                // No rationale is shown
            } else {
                // Directly ask for the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }


    /**
     * Compares the version code stored under APP_VERSION with the installed versionCode. A prompt
     * is shown only when they differ and the stored status is nonzero; otherwise it goes straight
     * to letUserIn.
     */
    private void getVersion(final View view) {
        if (!ca.hasInternetAccess())
            ca.checkInternetConnection(this);


        Version[] ver = new Version[1];
        ver[0].setVersionCode(Integer.parseInt(ca.getUserData("APP_VERSION", "")));
        ver[0].setVersionStatus(0);

        PackageInfo packageInfo_ = null;
        try {
            packageInfo_ = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = packageInfo_.versionCode;
        String versionName = packageInfo_.versionName;

        // Example: stored code 12, installed 11, status 1 gives a dialog with the mandatory
        // message whose Exit button finishes the activity. Stored code 11 with installed 11 skips
        // the dialog.
        if (ver[0] != null && (ver[0].getVersionCode().intValue() != versionCode) &&
                (ver[0].getVersionStatus().intValue() != 0)) {
            // The dialog is built and shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.setTitle(getString(R.string.update_available));
                    // Non-cancelable, so back or an outside tap cannot dismiss the prompt without
                    // choosing the button.
                    builder.setCancelable(false);
                    if (ver[0].getVersionStatus().intValue() == 0) {
                        builder.setMessage(getString(R.string.optional_version));
                    } else {
                        builder.setMessage(getString(R.string.mandatory_version));
                    }
                    builder.setPositiveButton((ver[0].getVersionStatus().intValue() == 0) ?
                            getString(R.string.ok) : getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Status 0 lets the user in; any other status closes the splash
                            // screen.
                            dialog.dismiss();
                            if (ver[0].getVersionStatus().intValue() == 0) {
                                letIn = true;
                            } else {
                                letIn = false;
                            }
                            if (!letIn) {
                                finish();
                            } else {
                                letUserIn();
                            }
                        }
                    });
                    builder.create().show();
                }
            });
        } else {
            letUserIn();
        }
    }

    /**
     * Routes by stored login data and, for a logged-in user, pushes the FCM token to the server in
     * the background.
     */
    private void letUserIn() {
        // Both the user id and the saved TOKEN are required; if either is missing the user goes to
        // phone registration.
        if (ca.getUserId_2() != null && ca.getUserData("TOKEN", null) != null) {
            // Go to dashboard
            Intent intentGoToMain = new Intent(SplashActivity.this, DashboardActivity.class);

            // Try to Set token to Hamro if status was success
            APIClient fcmApi = new APIClient();
            // Asynchronous call; its callbacks arrive after startActivity and finish below have
            // already run.
            fcmApi.getFcmApi().getStatus(ca.getUserId_2(), ca.getToken()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    String stat = response.body();
                    // Sync happens only on a 2xx status reply while FCMToken is longer than 4
                    // characters. For example, if the token callback has not fired yet, FCMToken
                    // is "" and no sync is attempted here.
                    if (response.isSuccessful() && (response.code() >= 200 && response.code() < 300) &&
                            FCMToken != null && FCMToken.length() > 4) {
                        // Sends the user id, the new FCM token and the stored auth token.
                        fcmApi.getFcmApi().syncToken(ca.getUserId_2(), FCMToken, ca.getToken())
                                .enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                                        String stat = response.body();
                                        // Only codes above 300 are logged; a 2xx reply or exactly
                                        // 300 writes nothing, whatever the body says.
                                        if (!(response.isSuccessful() && (response.code() >= 200 && response.code() < 300) &&
                                                (stat == "true")) && response.code() > 300) {
                                            try {
                                                // Reading the error body can throw; the catch falls
                                                // back to logging the body object itself.
                                                Log.e("FCM", "Error in Set FCM Token to api [/Hamro/fcm/sync] : " + response.errorBody().string());
                                            } catch (Throwable throwable) {
                                                Log.e("FCM", "Error in Set FCM Token to api [/Hamro/fcm/sync] : " + response.errorBody());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                                        // Network failures are cancelled without logging or retry.
                                        call.cancel();
                                    }
                                });
                    } else if (response.code() > 300) {
                        // Like the sync callback, only codes above 300 are logged.
                        Log.e("FCM", "error in call fcm Status: " + response.errorBody());
                    }
                } // onResponse

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    call.cancel();
                }
            });
            // Navigation does not wait for the status or sync calls; they finish in the background
            // after this activity is gone.
            startActivity(intentGoToMain);
            finish();
        } else {
            Intent intent = new Intent(SplashActivity.this, RegisterByPhoneActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Delegates to CommonServices with the shared CommonActivity and returns its result, null
     * included.
     */
    private Version getAppVersion() {
        CommonServices cs = new CommonServices();
        Version ver = cs.getAppVersion(ca);
        return ver != null ? ver : null;
    }


    /**
     * imgLeft and imgRight must be assigned before this runs, since both are dereferenced
     * immediately.
     */
    public void doAnimation() {
        imgRight.setVisibility(View.VISIBLE);
        imgLeft.setVisibility(View.VISIBLE);

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        // Example: a 1080 px wide display gives halfW 540. The right image slides from x=1080 to
        // 160, and the left image from x=-540 to -250.
        halfW = (point.x / 2f);

        ObjectAnimator animRight = ObjectAnimator.ofFloat(imgRight, "x", halfW * 2, halfW - 380f);
        animRight.setDuration(animationDur);
        ObjectAnimator animLeft = ObjectAnimator.ofFloat(imgLeft, "x", -halfW, -250f);
        animLeft.setDuration(animationDur);

        // Slide images in, then slide them out after a delay

        AnimatorSet animatorSet = new AnimatorSet();

        // Starts where animRight ends, so there is no jump. getWidth is 0 if the view has not been
        // laid out yet, ending the slide at x=0.
        ObjectAnimator animRightOut = ObjectAnimator.ofFloat(imgRight, "x", halfW - 380f, -imgRight.getWidth());
        animRightOut.setDuration(animationDur);
        animRightOut.setStartDelay(AUTO_HIDE_DELAY_MILLIS);

        // Starts where animLeft ends and leaves past the right edge at twice halfW.
        ObjectAnimator animLeftOut = ObjectAnimator.ofFloat(imgLeft, "x", -250f, halfW * 2);
        animLeftOut.setDuration(animationDur);
        animLeftOut.setStartDelay(AUTO_HIDE_DELAY_MILLIS + 50);

        // All four start together. The slide-ins end at 700 ms, then the images rest until the
        // delayed slide-outs begin at 1000 ms (right) and 1050 ms (left).
        animatorSet.playTogether(animRight, animLeft, animRightOut, animLeftOut);
        animatorSet.start();

    }


}
