/*
 * Shows one user's profile header and a tabbed pager, and switches a set of floating action
 * buttons depending on whether the viewer owns the profile and which tab is selected. onCreate
 * binds the views and wires the buttons, then loadUserProfile fetches the profile on a background
 * thread. That thread posts the name, location, avatar and friend flag to the UI thread, then
 * reveals the header, pager and buttons and applies the tab 0 buttons. The friend and rated flags
 * are shared between the loader, the invite action and checkFabVisibility, which reads them on
 * every tab change. Most actions require first name, last name and location in stored user data
 * and otherwise call updateProfile.
 */
package com.taldadex.hamro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.taldadex.hamro.data.model.User;
import com.taldadex.hamro.data.model.UserDao;
import com.taldadex.hamro.data.model.UserInfo;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import java.io.IOException;

public class ProfileActivity extends AppCompatActivity {
    ImageView imgProfilePicture;
    TextView txtUserNameProfile, txtLocationProfile;
    AlertDialog.Builder builder;
    /**
     * Id of the profile being shown, read from the USER_ID extra; comparing it with
     * ca.getUserId_2() decides between owner buttons and visitor buttons.
     */
    String userId = "";
    AppBarLayout appBarProfile;
    ShimmerFrameLayout shimmerAppBar;
    CommonActivity ca;
    ViewPager viewPager;
    TabLayout tabs;
    FloatingActionButton fabProfileEdit, fabProfileFriendsReqs, fabProfileAddImage, fabProfileSendFriedInv, fabProfileSendMessage, fabProfileView, fabProfileRateUser;
    FrameLayout fabButtons;
    FrameLayout frProfileEdit, frProfileFriendsReqs, frProfileAddImage, frProfileSendFriedInv, frProfileSendMessage, frProfileView, frProfileRateUser;
    /**
     * friend keeps the invite button hidden on tab 2, and rated keeps the rate button hidden on
     * tab 3, though their frames still show.
     */
    Boolean friend = false, rated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        viewPager = findViewById(R.id.view_pager);
        tabs = findViewById(R.id.tabs);
        // Throws if the intent has no extras or no USER_ID; toString turns whatever value was
        // stored into text.
        userId = getIntent().getExtras().get("USER_ID").toString();
        txtUserNameProfile = findViewById(R.id.txtUserNameProfile);
        txtLocationProfile = findViewById(R.id.txtLocationProfile);
        imgProfilePicture = findViewById(R.id.imgProfilePicture);
        builder = new AlertDialog.Builder(this);
        fabProfileEdit = findViewById(R.id.fabProfileEdit);
        fabProfileFriendsReqs = findViewById(R.id.fabProfileFriendsReqs);
        fabProfileAddImage = findViewById(R.id.fabProfileAddImage);
        fabProfileSendFriedInv = findViewById(R.id.fabProfileSendFriedInv);
        fabProfileSendMessage = findViewById(R.id.fabProfileSendMessage);
        fabProfileView = findViewById(R.id.fabProfileView);
        fabProfileRateUser = findViewById(R.id.fabProfileRateUser);
        fabButtons = findViewById(R.id.fabButtons);
        appBarProfile = findViewById(R.id.app_bar_profile);
        shimmerAppBar = findViewById(R.id.shimmer_profile);
        frProfileEdit = findViewById(R.id.frProfileEdit);
        frProfileFriendsReqs = findViewById(R.id.frProfileFriendsReqs);
        frProfileAddImage = findViewById(R.id.frProfileAddImage);
        frProfileSendFriedInv = findViewById(R.id.frProfileSendFriedInv);
        frProfileSendMessage = findViewById(R.id.frProfileSendMessage);
        frProfileView = findViewById(R.id.frProfileView);
        frProfileRateUser = findViewById(R.id.frProfileRateUser);
        // The listeners are attached before ca exists, but they only read ca when clicked, by
        // which point onCreate has assigned it.
        setFabOnClick();
        ca = new CommonActivity(getBaseContext());
        // When offline, checkInternetConnection is called, but the profile load below still
        // starts.
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this);
        }
        // The header stays behind the shimmer until the load thread posts its final UI task.
        loadUserProfile(userId, ca.getUserId_2());
        // The limit is the tab count minus one, so with four tabs, pages up to three away from the
        // current one stay alive.
        viewPager.setOffscreenPageLimit(tabs.getTabCount() - 1);
        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Buttons are recomputed for the new position each time a tab is selected.
                checkFabVisibility(tab, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Hides every button and its frame, then shows at most one pair. The owner gets edit on tab 0,
     * add image on tab 1 and friend requests on tab 2. A visitor gets send message on tab 0,
     * invite on tab 2 and rate on tab 3. Any other position leaves everything hidden.
     * fabProfileView is only ever hidden here.
     */
    private void checkFabVisibility(TabLayout.Tab tab, int position) {
        fabProfileEdit.setVisibility(View.INVISIBLE);
        fabProfileFriendsReqs.setVisibility(View.INVISIBLE);
        fabProfileAddImage.setVisibility(View.INVISIBLE);
        fabProfileSendFriedInv.setVisibility(View.INVISIBLE);
        fabProfileSendMessage.setVisibility(View.INVISIBLE);
        fabProfileView.setVisibility(View.INVISIBLE);
        fabProfileRateUser.setVisibility(View.INVISIBLE);
        frProfileEdit.setVisibility(View.INVISIBLE);
        frProfileFriendsReqs.setVisibility(View.INVISIBLE);
        frProfileAddImage.setVisibility(View.INVISIBLE);
        frProfileSendFriedInv.setVisibility(View.INVISIBLE);
        frProfileSendMessage.setVisibility(View.INVISIBLE);
        frProfileView.setVisibility(View.INVISIBLE);
        frProfileRateUser.setVisibility(View.INVISIBLE);
        // Owner versus visitor is decided on every call by comparing the signed-in id with userId.
        if (ca.getUserId_2().equals(userId)) {
            if (position == 0) {
                fabProfileEdit.setVisibility(View.VISIBLE);
                frProfileEdit.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                fabProfileAddImage.setVisibility(View.VISIBLE);
                frProfileAddImage.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                fabProfileFriendsReqs.setVisibility(View.VISIBLE);
                frProfileFriendsReqs.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == 0) {
                fabProfileSendMessage.setVisibility(View.VISIBLE);
                frProfileSendMessage.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                // On visitor tab 2 the frame is shown even when friend hides the button, and tab 3
                // does the same with rated.
                if (!friend) {
                    fabProfileSendFriedInv.setVisibility(View.VISIBLE);
                }
                frProfileSendFriedInv.setVisibility(View.VISIBLE);
            } else if (position == 3) {
                if (!rated) {
                    fabProfileRateUser.setVisibility(View.VISIBLE);
                }
                frProfileRateUser.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each listener either delegates to a method below or starts an activity carrying userId.
     */
    private void setFabOnClick() {
        fabProfileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfileAboutToEdit(view);
            }
        });
        fabProfileFriendsReqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFriendsRequests(view);
            }
        });
        fabProfileAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the profile id and a SOURCE of USER to the photo screen; this activity is
                // not finished, so back returns here.
                Intent intent = new Intent(ProfileActivity.this, AddPhotoToProfileActivity.class);
                intent.putExtra("USER_ID", userId);
                intent.putExtra("SOURCE", "USER");
                startActivity(intent);
            }
        });
        fabProfileSendFriedInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendConnectionInvitation(view);
            }
        });
        fabProfileSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(view);
            }
        });
        fabProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileActivity.this, ViewProfileAboutFullActivity.class);
                intent.putExtra("USER_ID", userId);
                startActivity(intent);
            }
        });
        fabProfileRateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rate dialog opens only when first name, last name and location are all
                // non-null; if any is missing, updateProfile is shown instead.
                if (ca.getUserData("FirstName", "") == null || ca.getUserData("LastName", "") == null || ca.getUserData("Location", "") == null) {
                    ca.updateProfile(ProfileActivity.this);
                } else {
                    ca.openFragment(ProfileActivity.this, RateUserFragmentDialog.newInstance(userId), "RATE_USER");
                }
            }
        });
    }

    /**
     * Fetches the profile off the main thread and posts two UI tasks in order. The first fills the
     * header only when a profile with a non-null id came back. The second always reveals the views
     * and applies the tab 0 buttons. Both tasks are posted from the same thread to the main queue,
     * so friend is already set before checkFabVisibility first runs.
     */
    private void loadUserProfile(String userId, String viewer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking call; a null result or null id skips the header task, yet the reveal
                // task below still runs and leaves the name and location as laid out.
                UserInfo user = new UserServices().getUserProfile(userId, viewer, ca);
                if (user != null)
                    if (user.getUser_id() != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadProfilePicture(userId, user.getAvatar());
                                txtUserNameProfile.setText(user.getFirst_name() + " " + user.getLast_name());
                                txtLocationProfile.setText(user.getLocation());
                                // Any nonzero friend value, for example 1 or 2, counts as an
                                // existing connection.
                                if (user.getFriend() != 0) {
                                    friend = true;
                                }
                            }
                        });
                    }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appBarProfile.setVisibility(View.VISIBLE);
                        shimmerAppBar.setVisibility(View.GONE);
                        fabButtons.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        checkFabVisibility(tabs.getTabAt(0), 0);
                    }
                });
            }
        }).start();
    }

    /**
     * When the viewer owns this profile and a stored ProfilePic is non-empty, that value replaces
     * the server avatar. The image is requested only for a non-empty avatar other than the text
     * null; otherwise the view keeps its layout image. On a failed load, the listener logs and
     * returns false, so Glide falls back to the person drawable from the error request.
     */
    private void loadProfilePicture(String userId, String avatar) {
        if (ca.getUserId_2().equals(userId) && !"".equals(ca.getUserData("ProfilePic", ""))) {
            avatar = ca.getUserData("ProfilePic", "");
        }
        try {
            RequestListener listener = new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    Log.d("ProfileActivity", "Glide: " + e.getMessage());
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            };


            if (avatar != null && avatar.length() > 0 && !"null".equals(avatar)) {
                // The address is built from userId and the avatar file name; the main request is
                // bound to the base context, while the error request is bound to the image view.
                Glide.with(getBaseContext()).load("https://www.media-host.example/G/Pe/" + userId + "/" + avatar).listener(listener)
                        .error(
                                Glide
                                        .with(imgProfilePicture)
                                        .load(R.drawable.baseline_person_24)
                        )
                        .into(imgProfilePicture);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void openProfileAboutToEdit(View view) {
        Intent intent = new Intent(this, EditProfileAboutFullActivity.class);
        intent.putExtra("USER_ID", userId);
        startActivity(intent);
        // Finishing after launching the editor means leaving the editor does not return to this
        // screen.
        finish();
    }


    /**
     * createFriendship runs on the calling thread. A request the server did not take is reported
     * and leaves the invite button in place. On success the button is hidden and friend is set, so
     * later tab changes keep it hidden.
     */
    public void sendConnectionInvitation(View view) {
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this);
        }
        // The request is sent only when all three profile fields are non-null; otherwise
        // updateProfile is shown and nothing is sent.
        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "") != null && ca.getUserData("Location", "") != null) {
            UserServices us = new UserServices();
            try {
                // A null result is turned into an IOException so that the catch below reports the
                // failure and leaves the button as it was.
                if (us.createFriendship(ca.getUserId_2(), userId, ca) == null) {
                    throw new IOException("Friend request not sent");
                }
                // After a successful request, a separate thread fetches the target user and stores
                // it locally, with the current time as its last change. Its errors, including a
                // null user, are only printed and do not change the message shown.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UserDao userDao = Hamro.getDbConnection().userDao();
                            User user = us.loadUserInfo(userId, ca);
                            user.setLastChange(DateUtils.getNow());
                            userDao.insertUser(user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
                ca.showMessage(view, getString(R.string.friendship_request_sent));
                // view is the clicked button, so disabling it blocks repeat invitations while this
                // activity lives.
                view.setEnabled(false);
                view.setVisibility(View.INVISIBLE);
                fabProfileSendFriedInv.setVisibility(View.INVISIBLE);
                frProfileSendFriedInv.setVisibility(View.INVISIBLE);
                friend = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ProfileActivity", "sendConnectionInvitation: " + e.getMessage());
                ca.showMessage(view, getString(R.string.friendship_request_not_sent));
            }
        } else {
            ca.updateProfile(this);
        }
    }

    /**
     * Opens the signed-in user's own request list rather than userId's, and finishes this screen.
     */
    public void openFriendsRequests(View view) {
        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "") != null && ca.getUserData("Location", "") != null) {
            Intent intent = new Intent(this, FriendRequestsActivity.class);
            intent.putExtra("USER_ID", ca.getUserId_2());
            startActivity(intent);
            finish();
        } else {
            ca.updateProfile(this);
        }
    }

    public void sendMessage(View view) {
        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "") != null && ca.getUserData("Location", "") != null) {
            Intent intent = new Intent(this, PersonalInboxActivity.class);
            intent.putExtra("USER_ID", userId);
            // Passes the other user's id with an empty ROOM_ID; this activity stays open.
            intent.putExtra("ROOM_ID", "");
            startActivity(intent);
        } else {
            ca.updateProfile(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    /**
     * Asks for yes or no confirmation before opening the report screen with this user's id and an
     * OBJECT_NAME of USER. builder is a shared field, so its title, message and buttons are set
     * again on every call.
     */
    public void reportUser(View view) {
        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "") != null && ca.getUserData("Location", "") != null) {
            builder.setTitle(getString(R.string.report_violation));
            builder.setMessage(getString(R.string.are_you_sure));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(ProfileActivity.this, ReportViolationActivity.class);
                    intent.putExtra("OBJECT_ID", userId);
                    intent.putExtra("OBJECT_NAME", "USER");
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            ca.updateProfile(this);
        }
    }
}
