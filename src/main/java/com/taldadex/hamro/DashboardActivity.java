/*
 * Hosts the app's main screen. It sets the locale, requests runtime permissions, sends users with
 * no stored id to phone registration, and places the events list in the content area on a fresh
 * start. Bottom-navigation items, the create-event image and an incoming "FRAGMENT" extra each
 * route through ca.openFragment to a tagged fragment. Values stored through ca (registration date,
 * feedback stamps, guide step, last event and engagement stamp) decide whether the feedback
 * dialog, the step-by-step guide or the create-event reminder appear. A fragment-attach listener
 * keeps Hamro.currentFragment set to the most recently attached fragment.
 */
package com.taldadex.hamro;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.taldadex.hamro.data.model.Friend;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;
import com.taldadex.hamro.utils.TaldadexLifeCycleObserver;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class DashboardActivity extends AppCompatActivity {
    AlertDialog.Builder builder;
    CommonActivity ca;
    BottomNavigationView bottomNavigationView;
    ImageView imgCreateEvent;
    NavigationView navigationView;
    String location;
    /**
     * Requested together in onCreate under REQUEST_CODE; onRequestPermissionsResult only looks at
     * results carrying that same code.
     */
    String[] permissionArrays = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
    int REQUEST_CODE = 101;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default locale and the base resources' configuration before setContentView,
        // so the layout inflated next and every getString call resolve resources for the fa
        // locale.
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_main);
        getLifecycle().addObserver(new TaldadexLifeCycleObserver());
        this.imgCreateEvent = findViewById(R.id.imgCreateEvent);
        // Publishes this instance through a static field on Hamro so other code can reach the
        // active activity.
        Hamro.activeActivity = this;
        // Runtime permission requests exist only from API 23 (M); on older versions the
        // permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(this.permissionArrays, this.REQUEST_CODE);
        }
        this.ca = new CommonActivity(getBaseContext());
        // finish() only schedules the close, so the rest of onCreate still runs in this call after
        // the registration screen is launched.
        if (this.ca.getUserId_2() == null) {
            startActivity(new Intent(this, RegisterByPhoneActivity.class));
            finish();
        }
        // Writes the id into this activity's own intent so later readers of getIntent() find
        // USER_ID without asking ca again.
        getIntent().putExtra("USER_ID", this.ca.getUserId_2());
        this.builder = new AlertDialog.Builder(this);
        this.imgCreateEvent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A create-event fragment opens only when first name, last name and location are
                // all non-null in stored user data; otherwise ca.updateProfile is called.
                if (DashboardActivity.this.ca.getUserData("FirstName", "") != null && DashboardActivity.this.ca.getUserData("LastName", "") != null && DashboardActivity.this.ca.getUserData("Location", "") != null) {
                    DashboardActivity.this.ca.openFragment(DashboardActivity.this, CreateEventFragment.newInstance(DashboardActivity.this.ca.getUserId_2()), "CREATE_EVENT");
                    return;
                }
                DashboardActivity.this.ca.updateProfile(DashboardActivity.this);
            }
        });
        this.bottomNavigationView = findViewById(R.id.bottom_navigation);
        // A null tint list keeps each icon's own colours, so the distinct friends drawables chosen
        // below are shown as drawn.
        this.bottomNavigationView.setItemIconTintList(null);
        // Selecting before the listener is attached means this initial selection does not call
        // onBottomNavItemSelected and open a second events fragment.
        this.bottomNavigationView.setSelectedItemId(R.id.page_events);
        this.bottomNavigationView.setOnItemSelectedListener(this::onBottomNavItemSelected);
        // On recreation the fragment manager restores the fragments it already holds, so adding
        // EventsFragment again would stack a duplicate.
        if (savedInstanceState == null) {
            EventsFragment eventsFragment = new EventsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, eventsFragment).commit();
        }
        if (!this.ca.hasInternetAccess()) {
            this.ca.checkInternetConnection(this);
        }
        // A "FRAGMENT" extra overrides the default screen; its string is matched by name in
        // switchFragment.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("FRAGMENT") != null) {
            switchFragment(getIntent().getExtras().get("FRAGMENT").toString());
        }
        // Ask for feedback a day after registration (unless answered, or postponed less than a day ago), or after 30 days
        if ((DateUtils.checkTimeElapsed(DateUtils.getDate(this.ca.getUserData("RegDate", "")), 86400) >= 86400L
                && (this.ca.getUserData("FEEDBACK", "") == null
                || (this.ca.getUserData("FEEDBACK_LATER", "").equals(Boolean.TRUE.toString())
                && DateUtils.checkTimeElapsed(DateUtils.getDate(this.ca.getUserData("FEEDBACK", "")), 86400) >= 86400L)))
                || (DateUtils.checkTimeElapsed(DateUtils.getDate(this.ca.getUserData("RegDate", "")), 2592000) >= 2592000L
                && DateUtils.checkTimeElapsed(DateUtils.getDate(this.ca.getUserData("FEEDBACK", null)), 2592000) >= 2592000L)) {
            // Stamping FEEDBACK with now and FEEDBACK_LATER with true before showing the dialog
            // means that, on the next launch, the one-day postpone branch measures from this
            // moment.
            this.ca.saveUserData("FEEDBACK", DateUtils.getNow().toString());
            this.ca.saveUserData("FEEDBACK_LATER", Boolean.TRUE.toString());
            UserFeedbackFragmentDialog.newInstance(this.ca.getUserId_2()).show(getSupportFragmentManager(), getString(R.string.user_feedback));
        }
        // Each attach replaces Hamro.currentFragment, so it tracks the latest attached fragment,
        // not necessarily the visible one.
        getSupportFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
                Hamro.currentFragment = fragment;
            }
        });
        try {
            // The try only guards creating and starting the thread; failures inside the
            // friend-request lookup are caught by countFriendRequests itself, which then reports 0
            // and leaves the plain icon.
            new Thread(new Runnable() {
                public void run() {
                    MenuItem friendsItem = DashboardActivity.this.bottomNavigationView.getMenu().findItem(R.id.page_friend);
                    DashboardActivity.this.runOnUiThread(() -> {
                        // Highlight the friends tab when there are pending friend requests
                        if (DashboardActivity.this.countFriendRequests(DashboardActivity.this.ca.getUserId_2()).intValue() > 0) {
                            friendsItem.setIcon(ResourcesCompat.getDrawable(DashboardActivity.this.getResources(), R.drawable.bnv_friends_requested, DashboardActivity.this.getTheme()));
                        } else {
                            friendsItem.setIcon(ResourcesCompat.getDrawable(DashboardActivity.this.getResources(), R.drawable.bnv_friends, DashboardActivity.this.getTheme()));
                        }
                    });
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The guide restarts at step 0 when guide_step is missing or "0". Dismissing step 0 stores
        // "0" and dismissing step 1 stores "1", so a user who closes the app after only the first
        // hint sees the guide from the start again on the next launch.
        if (this.ca.getUserData("guide_step", null) == null || Objects.equals(this.ca.getUserData("guide_step", null), "0")) {
            show_guide(0);
        }
        // After the guide, remind the user to create an event if none was created in the last week
        if (this.ca.getUserData("guide_step", null) != null && Integer.parseInt(this.ca.getUserData("guide_step", null)) >= 1
                && DateUtils.checkTimeElapsed(DateUtils.getDate(this.ca.getUserData("RegDate", "")), 86400) >= 86400L
                && (this.ca.getUserData("last_event", null) == null
                || (this.ca.getUserData("last_event", null) != null
                && DateUtils.checkTimeElapsed(DateUtils.getDate(this.ca.getUserData("last_event", "")), 604800) >= 604800L))
                && (this.ca.getUserData("event_engagement", "") == null
                || DateUtils.checkTimeElapsed(DateUtils.getDate(this.ca.getUserData("event_engagement", "")), 86400) >= 86400L)) {
            // Integer.parseInt needs a numeric guide_step; show_guide only writes "0" to "6". The
            // engagement stamp written when this reminder is dismissed keeps it from returning
            // within a day.
            createEventEngagement();
        }
    }

    /**
     * Each selected id opens its tab's fragment under a fixed tag and returns true so the item is
     * shown as selected. Any other id, such as page_create, is still reported as handled but opens
     * nothing.
     */
    private boolean onBottomNavItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.page_events) {
            this.ca.openFragment(this, EventsFragment.newInstance(this.ca.getUserId_2()), "EVENTS");
            return true;
        } else if (item.getItemId() == R.id.page_my_events) {
            this.ca.openFragment(this, MyEventsFragment.newInstance(this.ca.getUserId_2()), "MY_EVENTS");
            return true;
        } else if (item.getItemId() == R.id.page_friend) {
            this.ca.openFragment(this, MyFriendsFragment.newInstance(this.ca.getUserId_2()), "FRIENDS");
            return true;
        } else {
            if (item.getItemId() == R.id.page_profile) {
                this.ca.openFragment(this, UserProfileFragment.newInstance(this.ca.getUserId_2()), "PROFILE");
            }
            return true;
        }
    }

    /**
     * Shows a single hint anchored on the page_create item. Dismissing it anywhere stamps
     * event_engagement with the current time, which the onCreate check compares against a one-day
     * wait.
     */
    private void createEventEngagement() {
        new GuideView.Builder(this).setTitle(getString(R.string.guide_create_event_engagement_title)).setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>" + getString(R.string.guide_create_event_engagement) + "</p>")).setGravity(Gravity.auto).setDismissType(DismissType.anywhere).setTargetView(this.bottomNavigationView.findViewById(R.id.page_create)).setContentTextSize(12).setTitleTextSize(16).setGuideListener(new GuideListener() {
            public void onDismiss(View view) {
                DashboardActivity.this.ca.saveUserData("event_engagement", DateUtils.getNow().toString());
            }
        }).build().show();
    }

    /**
     * Builds the guide as a chain: each step's dismiss callback shows the next step and then saves
     * the number of the step just dismissed, so step 3 dismissed stores "3" and opens step 4.
     * Steps 0 to 4 target bottom-navigation items and steps 5 and 6 target views in the activity
     * layout. Step 1 alone closes only on an outside tap, and step 6 ends the chain.
     */
    private void show_guide(final int step) {
        if (step == 0) {
            new GuideView.Builder(this).setTitle(getString(R.string.title_home)).setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>" + getString(R.string.guide_home) + "</p>")).setGravity(Gravity.auto).setDismissType(DismissType.anywhere).setTargetView(this.bottomNavigationView.findViewById(R.id.page_events)).setContentTextSize(12).setTitleTextSize(14).setGuideListener(new GuideListener() {
                public void onDismiss(View view) {
                    // The next step is shown before the save, so the stored value always lags the
                    // visible step by one until the final dismissal.
                    DashboardActivity.this.show_guide(1);
                    DashboardActivity.this.ca.saveUserData("guide_step", "0");
                }
            }).build().show();
        }
        if (step == 1) {
            new GuideView.Builder(this).setTitle(getString(R.string.events)).setGravity(Gravity.auto).setDismissType(DismissType.outside).setTargetView(this.bottomNavigationView.findViewById(R.id.page_my_events)).setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>" + getString(R.string.guide_my_events) + "</p>")).setContentTextSize(12).setTitleTextSize(14).setGuideListener(new GuideListener() {
                public void onDismiss(View view) {
                    DashboardActivity.this.show_guide(2);
                    DashboardActivity.this.ca.saveUserData("guide_step", "1");
                }
            }).build().show();
        }
        if (step == 2) {
            new GuideView.Builder(this).setTitle(getString(R.string.create_event)).setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>" + getString(R.string.guide_create_event) + "</p>")).setGravity(Gravity.auto).setDismissType(DismissType.anywhere).setTargetView(this.bottomNavigationView.findViewById(R.id.page_create)).setContentTextSize(12).setTitleTextSize(14).setGuideListener(new GuideListener() {
                public void onDismiss(View view) {
                    DashboardActivity.this.show_guide(3);
                    DashboardActivity.this.ca.saveUserData("guide_step", "2");
                }
            }).build().show();
        }
        if (step == 3) {
            new GuideView.Builder(this).setTitle(getString(R.string.friends)).setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>" + getString(R.string.guide_friends) + "</p>")).setGravity(Gravity.auto).setDismissType(DismissType.anywhere).setTargetView(this.bottomNavigationView.findViewById(R.id.page_friend)).setContentTextSize(12).setTitleTextSize(14).setGuideListener(new GuideListener() {
                public void onDismiss(View view) {
                    DashboardActivity.this.show_guide(4);
                    DashboardActivity.this.ca.saveUserData("guide_step", "3");
                }
            }).build().show();
        }
        if (step == 4) {
            new GuideView.Builder(this).setTitle(getString(R.string.profile_information)).setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>" + getString(R.string.guide_profile) + "</p>")).setGravity(Gravity.auto).setDismissType(DismissType.anywhere).setTargetView(this.bottomNavigationView.findViewById(R.id.page_profile)).setContentTextSize(12).setTitleTextSize(14).setGuideListener(new GuideListener() {
                public void onDismiss(View view) {
                    DashboardActivity.this.show_guide(5);
                    DashboardActivity.this.ca.saveUserData("guide_step", "4");
                }
            }).build().show();
        }
        if (step == 5) {
            // The inbox target is looked up in the whole activity layout, not inside the bottom
            // navigation, unlike steps 0 to 4.
            new GuideView.Builder(this).setTitle(getString(R.string.message)).setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>" + getString(R.string.guide_message) + "</p>")).setGravity(Gravity.auto).setDismissType(DismissType.anywhere).setTargetView(findViewById(R.id.viewInbox)).setContentTextSize(12).setTitleTextSize(14).setGuideListener(new GuideListener() {
                public void onDismiss(View view) {
                    DashboardActivity.this.show_guide(6);
                    DashboardActivity.this.ca.saveUserData("guide_step", "5");
                }
            }).build().show();
        }
        if (step == 6) {
            new GuideView.Builder(this).setTitle(getString(R.string.filter)).setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>" + getString(R.string.guide_filter) + "</p>")).setGravity(Gravity.auto).setDismissType(DismissType.anywhere).setTargetView(findViewById(R.id.viewFilter)).setContentTextSize(12).setTitleTextSize(14).setGuideListener(new GuideListener() {
                public void onDismiss(View view) {
                    // Storing "6" ends the chain and leaves guide_step at 1 or above, which lets
                    // the create-event reminder check in onCreate pass.
                    DashboardActivity.this.ca.saveUserData("guide_step", "6");
                }
            }).build().show();
        }
    }

    /**
     * Returns the size of the friend-request list loaded for userId. A null or empty list gives 0,
     * and any exception is printed and also gives 0, so callers never receive null.
     */
    private Integer countFriendRequests(String userId) {
        try {
            UserServices us = new UserServices();
            List<Friend> friendRequests = us.loadAllFriendsRequests(userId, this.ca);
            if (friendRequests == null || friendRequests.size() == 0) {
                return 0;
            }
            return friendRequests.size();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Maps a fragment name from the intent to a screen, reading EVENT_ID, EVENT_NAME, ROOM_ID,
     * USER2_ID and NOTIFY from the same intent where needed. An unrecognised name falls back to
     * the profile screen under the "PROFILE" tag.
     */
    private void switchFragment(String fragmentName) {
        if (fragmentName.equals("ViewEventsDetailsFragment")) {
            this.ca.openFragment(this, ViewEventsDetailsFragment.newInstance(getIntent().getStringExtra("EVENT_ID")), "EVENT_DETAILS");
        } else if (fragmentName.equals("EventCommentsFragment")) {
            this.ca.openFragment(this, EventCommentsFragment.newInstance(getIntent().getStringExtra("EVENT_ID"), getIntent().getStringExtra("EVENT_NAME"), this.ca.getUserId_2()), "EVENT_COMMENTS");
        } else if (fragmentName.equals("ViewEventMemorialsFragment")) {
            this.ca.openFragment(this, ViewEventMemorialsFragment.newInstance(getIntent().getStringExtra("EVENT_ID"), this.ca.getUserId_2()), "EVENT_MEMORIALS");
        } else if (fragmentName.equals("ChatFragment")) {
            // ROOM_ID and USER2_ID must be present, because toString is called on them directly
            // and a missing extra throws a NullPointerException.
            this.ca.openFragment(this, ChatFragment.newInstance(this.ca.getUserId_2(), getIntent().getExtras().get("ROOM_ID").toString(), getIntent().getExtras().get("USER2_ID").toString(), getIntent().getStringExtra("NOTIFY")), "OPEN_CHAT");
        } else if (fragmentName.equals("InboxFragment")) {
            this.ca.openFragment(this, InboxFragment.newInstance(this.ca.getUserId_2()), "OPEN_INBOX");
        } else if (fragmentName.equals("MyFriendsFragment")) {
            this.ca.openFragment(this, MyFriendsFragment.newInstance(this.ca.getUserId_2()), "USER_FRIENDS");
        } else if (fragmentName.equals("UserProfileFragment")) {
            this.ca.openFragment(this, UserProfileFragment.newInstance(this.ca.getUserId_2()), "USER_PROFILE");
        } else {
            this.ca.openFragment(this, UserProfileFragment.newInstance(this.ca.getUserId_2()), "PROFILE");
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void setNavigationVisibility(Integer vis) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onSupportNavigateUp() {
        return true;
    }

    /**
     * Takes a View so it fits the signature Android requires for layout onClick handlers. The
     * extras mark the upload as the user's own profile photo.
     */
    public void changeProfilePhoto(View view) {
        Intent addPhotoToProfile = new Intent(this, AddPhotoToProfileActivity.class);
        addPhotoToProfile.putExtra("USER_ID", this.ca.getUserId_2());
        addPhotoToProfile.putExtra("SOURCE", "USER");
        addPhotoToProfile.putExtra("PROFILE", "TRUE");
        startActivity(addPhotoToProfile);
    }

    public void editProfile(View view) {
        Intent editProfile = new Intent(this, EditProfileAboutFullActivity.class);
        editProfile.putExtra("USER_ID", this.ca.getUserId_2());
        startActivity(editProfile);
        // Finishing removes this dashboard from the back stack, so leaving the editor does not
        // return to this instance.
        finish();
    }

    /**
     * Results for other request codes are passed to the superclass only; within REQUEST_CODE each
     * permission is paired with its grant result by array index.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.REQUEST_CODE) {
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
            }
        }
    }

    /**
     * commit() queues the removal; it runs later on the main thread, not before this method
     * returns.
     */
    public void removeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }
}
