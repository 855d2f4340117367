/*
 * Shows one user's profile, given by the id passed to newInstance, and adapts it to whether the
 * viewer is that user, compared through ca.getUserId_2(). onCreateView binds the views, wires the
 * click handlers and sets up the tabbed pager. onViewCreated then starts two background loads: one
 * for the profile and one for the rating summary, each posting its results to the UI thread. Most
 * actions first require the viewer's FirstName, LastName and Location to be non-null in ca's user
 * data, and otherwise call ca.updateProfile. The image tag on imgProfilePicture holds either a
 * drawable id or a picture name, and several branches use it to tell a placeholder from a real
 * photo.
 */
package com.taldadex.hamro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.taldadex.hamro.adapters.ProfilePagerAdapter;
import com.taldadex.hamro.data.model.GalleryStatus;
import com.taldadex.hamro.data.model.GenderEnum;
import com.taldadex.hamro.data.model.RateResult;
import com.taldadex.hamro.data.model.User;
import com.taldadex.hamro.data.model.UserDao;
import com.taldadex.hamro.data.model.UserInfo;
import com.taldadex.hamro.services.GalleryServices;
import com.taldadex.hamro.services.RateServices;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.CommonTools;
import com.taldadex.hamro.utils.DateUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

public class UserProfileFragment extends BaseFragment {
    public static final String className = "UserProfileFragment";
    /**
     * Read from the USER_ID argument in onCreate; onCreateView calls equals on it, so a fragment
     * built without newInstance and with no id throws NullPointerException there.
     */
    String userId;
    CommonActivity ca;
    TextView txtUserNameProfile, txtLocationProfile, txtGenderProfile, txtBirthDateProfile, txtRateProfile;
    ShapeableImageView imgProfilePicture;
    ImageView imgEditProfile, imgReportProfile, imgRemoveImageProfile, imgChangeImageProfile;
    MaterialButton btnSendFriendshipRequest, btnSendMessage;
    RatingBar ratingBarProfile;
    /**
     * friend is set from the loaded profile or after a successful request, and decides whether the
     * friendship button stays visible.
     */
    Boolean friend = false, rated = false;
    AlertDialog.Builder builder;
    /**
     * Written by the profile loading thread and read later on the UI thread; it stays null until
     * that load returns, so readers such as openUserRates must allow for null.
     */
    UserInfo user;
    LinearLayout layProfilePicture, layRateUser;
    TabLayout tabs;
    ViewPager2 viewPager;
    FragmentStateAdapter pagerAdapter;

    /**
     * Stores the id under USER_ID so that onCreate can recover it after the system recreates the
     * fragment from its arguments.
     */
    public static UserProfileFragment newInstance(String userID) {
        UserProfileFragment fragment = new UserProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", userID);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            userId = getArguments().getString("USER_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation uses the activity's inflater and does not attach to container, since the
        // fragment manager adds the returned view itself.
        View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_user_profile, container, false);
        ca = new CommonActivity(getContext());
        builder = new AlertDialog.Builder(mActivity, R.style.AlertDialogCustom);

        viewPager = view.findViewById(R.id.view_pager_profile);
        tabs = view.findViewById(R.id.tabsProfile);

        txtUserNameProfile = view.findViewById(R.id.txtUserNameProfile);
        txtLocationProfile = view.findViewById(R.id.txtLocationProfile);
        txtGenderProfile = view.findViewById(R.id.txtGenderProfile);
        txtBirthDateProfile = view.findViewById(R.id.txtBirthDateProfile);
        txtRateProfile = view.findViewById(R.id.txtRateProfile);
        imgProfilePicture = view.findViewById(R.id.imgProfilePicture);
        imgEditProfile = view.findViewById(R.id.imgEditProfile);
        imgReportProfile = view.findViewById(R.id.imgReportProfile);
        layProfilePicture = view.findViewById(R.id.layProfilePicture);
        ratingBarProfile = view.findViewById(R.id.ratingBarProfile);
        layRateUser = view.findViewById(R.id.layRateUser);
        imgRemoveImageProfile = view.findViewById(R.id.imgRemoveImageProfile);
        imgChangeImageProfile = view.findViewById(R.id.imgChangeImageProfile);
        imgRemoveImageProfile.setOnClickListener(this::removeProfilePic);
        imgChangeImageProfile.setOnClickListener(this::updateProfilePicture);
        btnSendFriendshipRequest = view.findViewById(R.id.btnSendFriendshipRequest);
        btnSendMessage = view.findViewById(R.id.btnSendMessage);
        btnSendFriendshipRequest.setOnClickListener(this::sendFriendshipRequest);
        btnSendMessage.setOnClickListener(this::sendMessage);
        layRateUser.setOnClickListener(this::openRateUserDialog);
        txtRateProfile.setOnClickListener(this::openUserRates);
        // On the viewer's own profile there is nobody to befriend, so the request button is
        // hidden; loadUserProfile later re-decides its visibility from the friend flag.
        if (userId.equals(ca.getUserId_2())) {
            btnSendFriendshipRequest.setVisibility(View.GONE);
        }
        // The tag records which placeholder is shown, because an ImageView cannot report its
        // drawable resource id; the click handler and loadProfilePicture compare against it.
        if (userId.equals(ca.getUserId_2())) {
            imgProfilePicture.setImageResource(R.drawable.ic_profile_picture);
            imgProfilePicture.setTag(R.drawable.ic_profile_picture);
        } else {
            imgProfilePicture.setImageResource(R.drawable.ic_members_no_image_simple);
            imgProfilePicture.setTag(R.drawable.ic_members_no_image_simple);
        }
        // The tag was just set to a drawable id, so on first layout this always hides the
        // remove/change panel; loadProfilePicture repeats the test once a picture name is stored
        // in the tag.
        if (userId.equals(ca.getUserId_2()) && imgProfilePicture.getTag() != null && !imgProfilePicture.getTag().equals(R.drawable.ic_profile_picture)) {
            layProfilePicture.setVisibility(View.VISIBLE);
        } else {
            layProfilePicture.setVisibility(View.GONE);
        }
        imgProfilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "") != null && ca.getUserData("Location", "") != null) {
                    if (userId.equals(ca.getUserId_2())) {
                        // Only the own-profile placeholder opens the photo picker; once a real
                        // picture is loaded the tag is a String, and equals against the Integer
                        // drawable id is false.
                        if (imgProfilePicture.getTag().equals(R.drawable.ic_profile_picture)) {
                            Intent intent = new Intent(getContext(), AddPhotoToProfileActivity.class);
                            intent.putExtra("USER_ID", new CommonActivity(getContext()).getUserId_2());
                            intent.putExtra("SOURCE", "USER");
                            intent.putExtra("PROFILE", true);
                            mActivity.startActivity(intent);
                        }
                    }
                } else {
                    ca.updateProfile(mActivity);
                }
            }
        });

        // This only prompts about connectivity; the setup below continues either way.
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
        }

        if (!userId.equals(ca.getUserId_2())) {
            imgEditProfile.setVisibility(View.GONE);
        }

        if (userId.equals(ca.getUserId_2())) {
            imgReportProfile.setVisibility(View.GONE);
            btnSendMessage.setVisibility(View.GONE);
        }

        // The tab count is read from the tabs declared in the layout before the mediator rebuilds
        // them. A limit of count minus one keeps every page alive, for example 3 tabs give a limit
        // of 2. ViewPager2 rejects a limit of 0, so the layout needs at least two tabs.
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), getLifecycle(), userId, tabs.getTabCount());
        viewPager.setOffscreenPageLimit(tabs.getTabCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        // The mediator replaces the layout's tabs with ones titled by the adapter's getPageTitle
        // for each position.
        new TabLayoutMediator(tabs, viewPager,
                (tab, position) -> tab.setText(((ProfilePagerAdapter) pagerAdapter).getPageTitle(position))
        ).attach();

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        imgEditProfile.setOnClickListener(this::editProfile);
        imgReportProfile.setOnClickListener(this::reportUser);

        return view;
    }

    /**
     * Opens a chat between the viewer and this user, passing null for the other two ChatFragment
     * arguments.
     */
    private void sendMessage(View view) {
        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "") != null
                && ca.getUserData("Location", "") != null) {
            ca.openFragment(getActivity(), ChatFragment.newInstance(ca.getUserId_2(), null, userId, null), "OPEN_CHAT");
        } else {
            ca.updateProfile(mActivity);
        }
    }

    /**
     * Passes the avatar (empty if the profile has not loaded yet), the rate count exactly as
     * displayed, and the bar's average as text, e.g. 3.5f becomes "3.5".
     */
    private void openUserRates(View view) {
        try {
            ca.openFragment(getActivity(),
                    RateUserFragment.newInstance(userId, user != null ? user.getAvatar() : "",
                            txtRateProfile.getText().toString(), String.valueOf(ratingBarProfile.getRating())),
                    "RATE_USER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openRateUserDialog(View view) {
        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "") != null
                && ca.getUserData("Location", "") != null) {
            try {
                // Users cannot rate themselves, so the dialog is never opened on the viewer's own
                // profile.
                if (Objects.equals(ca.getUserId_2(), userId))
                    return;
                ca.openFragment(getActivity(), RateUserFragmentDialog.newInstance(userId), "RATE_USER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ca.updateProfile(getActivity());
        }
    }

    private void sendFriendshipRequest(View view) {
        // As in onCreateView, a missing connection only triggers a prompt and does not stop the
        // request.
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
        }

        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "") != null
                && ca.getUserData("Location", "") != null) {
            UserServices us = new UserServices();
            try {
                // A request the server did not take returns no id and is reported below.
                if (us.createFriendship(ca.getUserId_2(), userId, ca) == null) {
                    throw new IOException("Friend request not sent");
                }
                // Caching the profile locally runs off the UI thread after createFriendship
                // returns an id. A failure here is only logged, and the confirmation
                // below does not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UserDao dao = Hamro.getDbConnection().userDao();
                            User user = us.loadUserInfo(userId, ca);
                            user.setLastChange(DateUtils.getNow());
                            dao.insertUser(user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                ca.showMessage(view, getString(R.string.friendship_request_sent));
                // Disabling and greying the button stops a second request for the same user while
                // this view exists.
                view.setEnabled(false);
                view.setBackgroundColor(getResources().getColor(R.color.primaryTextColorHint));
                friend = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(mActivity.getClass().getSimpleName(), "sendConnectionInvitation: " + e.getMessage());
                ca.showMessage(view, getString(R.string.friendship_request_not_sent));
            }
        } else {
            ca.updateProfile(mActivity);
        }
    }

    private void removeProfilePic(View view) {
        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "") != null
                && ca.getUserData("Location", "") != null) {
            showAlert();
        } else {
            ca.updateProfile(mActivity);
        }
    }

    /**
     * The builder is shared with reportUser, so title, message and both buttons are set again each
     * time before create.
     */
    private void showAlert() {
        builder.setTitle(getString(R.string.confirm));
        builder.setMessage(getString(R.string.remove_profile_picture));

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stored ProfilePicId is sent with the PUBLIC status value, then the local
                // picture name and id are cleared.
                new GalleryServices().updateImageStatus(ca.getUserData("ProfilePicId", ""),
                        GalleryStatus.PUBLIC.getValue().toString(), ca);
                // Clearing ProfilePic must come before loadProfilePicture, which would otherwise
                // replace the empty argument with the saved name. With both empty, the own-profile
                // placeholder is shown instead.
                ca.saveUserData("ProfilePic", "");
                ca.saveUserData("ProfilePicId", "");
                layProfilePicture.setVisibility(View.GONE);
                dialog.dismiss();
                loadProfilePicture(userId, "");
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog d = builder.create();
        // getButton only returns the buttons once the dialog has been shown, so the text colours
        // are applied after show.
        d.show();
        Button nb = d.getButton(DialogInterface.BUTTON_NEGATIVE);
        nb.setTextColor(getResources().getColor(R.color.primaryTextColor));
        Button pb = d.getButton(DialogInterface.BUTTON_POSITIVE);
        pb.setTextColor(getResources().getColor(R.color.primaryTextColor));
    }

    //  change profile picture
    private void updateProfilePicture(View view) {
        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "") != null
                && ca.getUserData("Location", "") != null) {
            // Opens the same photo picker as tapping the placeholder, always for the viewer's own
            // id rather than userId.
            Intent intent = new Intent(getContext(), AddPhotoToProfileActivity.class);
            intent.putExtra("USER_ID", new CommonActivity(getContext()).getUserId_2());
            intent.putExtra("SOURCE", "USER");
            intent.putExtra("PROFILE", true);
            mActivity.startActivity(intent);
        } else {
            ca.updateProfile(mActivity);
        }
    }

    private void reportUser(View view) {
        if (ca.getUserData("FirstName", "") != null && ca.getUserData("LastName", "") != null
                && ca.getUserData("Location", "") != null) {
            // Confirming opens the report screen for this user, with USER as the object type.
            builder.setTitle(getString(R.string.report_violation));
            builder.setMessage(getString(R.string.are_you_sure));

            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(mActivity, ReportViolationActivity.class);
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

            AlertDialog d = builder.create();
            d.show();
            Button nb = d.getButton(DialogInterface.BUTTON_NEGATIVE);
            nb.setTextColor(getResources().getColor(R.color.primaryTextColor));
            Button pb = d.getButton(DialogInterface.BUTTON_POSITIVE);
            pb.setTextColor(getResources().getColor(R.color.primaryTextColor));
        } else {
            ca.updateProfile(mActivity);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // load user profile information
        loadUserProfile(userId, ca.getUserId_2());
    }

    private void editProfile(View view) {
        Intent intent = new Intent(mActivity, EditProfileAboutFullActivity.class);
        intent.putExtra("USER_ID", userId);
        mActivity.startActivity(intent);
    }

    /**
     * The profile and rating loads run on separate threads with no ordering between them, so
     * either may update the screen first. Each touches views only through runOnUiThread.
     */
    private void loadUserProfile(String userId, String viewer) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserServices us = new UserServices();
                // The result goes into the user field so that later handlers such as openUserRates
                // can reuse the avatar.
                user = us.getUserProfile(userId, viewer, ca);
                // A response without a user id counts as no profile, and the header views keep
                // their layout text.
                if (user != null && user.getUser_id() != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadProfilePicture(userId, user.getAvatar());
                            txtUserNameProfile.setText(user.getFirst_name() + " " + user.getLast_name());
                            // The location is written only when CommonTools.ifEmpty returns
                            // non-null for it; otherwise the layout's text remains.
                            if (CommonTools.ifEmpty(user.getLocation()) != null) {
                                txtLocationProfile.setText(user.getLocation());
                            }
                            // The gender name is looked up for the device's language code, e.g.
                            // "en", and a null gender shows as empty text.
                            txtGenderProfile.setText(user.getGender() == null ? "" : GenderEnum.getName(user.getGender(), Locale.getDefault().getLanguage()));
                            txtBirthDateProfile.setText(DateUtils.getPersianDate(user.getBirth_date()));
                            // Any non-zero friend value marks the users as connected. The button
                            // is then shown only to a non-friend viewing someone else's profile.
                            if (user.getFriend() != 0)
                                friend = true;
                            if (!(friend) && !(userId.equals(ca.getUserId_2())))
                                btnSendFriendshipRequest.setVisibility(View.VISIBLE);
                            else
                                btnSendFriendshipRequest.setVisibility(View.GONE);
                        }
                    });
                }

                // The pager is revealed whether or not the profile loaded, so the tabs still
                // appear after a failed load.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        Thread rateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RateServices rs = new RateServices();
                    RateResult rate = rs.loadUserRateResult(userId, ca);
                    // A result without a user id leaves the count text and the bar at their layout
                    // values. Exceptions from the rate service are only printed.
                    if (rate != null && rate.getUserId() != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtRateProfile.setText(rate.getRateCount().toString());
                                ratingBarProfile.setRating(rate.getRateAverage().floatValue());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
        rateThread.start();
    }

    /**
     * Chooses what to show in imgProfilePicture and records it in the tag: the picture name for a
     * real photo, or a drawable id for a placeholder. It then sets the remove/change panel from
     * that tag.
     */
    private void loadProfilePicture(String userId, String profilePicture) {
        // On the viewer's own profile, a non-empty locally saved picture name replaces the
        // argument.
        if (ca.getUserId_2().equals(userId) && !TextUtils.isEmpty(ca.getUserData("ProfilePic", ""))) {
            profilePicture = ca.getUserData("ProfilePic", "");
        }

        try {
            // Both callbacks return false, so Glide still performs its normal handling, including
            // showing the error request when a load fails.
            RequestListener requestListener = new RequestListener<Object>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
                    Log.d("DashboardActivity", "Glide: " + e.getMessage());
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            };
            // When the fragment is detached no image request is made, but the panel visibility
            // check below still runs.
            if (getActivity() != null)
                if (profilePicture != null && profilePicture.length() > 0 && !"null".equals(profilePicture)) {
                    Glide.with(getContext())
                            .load("https://www.images.example/G/Pe/" + userId + "/Thumb/" + profilePicture)
                            .listener(requestListener)
                            .error(Glide.with(imgProfilePicture).load(R.drawable.ic_members_no_image_simple))
                            .into(imgProfilePicture);
                    // Storing the name as the tag is what makes the placeholder tests elsewhere
                    // see a real photo.
                    imgProfilePicture.setTag(profilePicture);
                } else {
                    // Without a picture, the viewer's own profile gets the add-photo placeholder,
                    // which the click handler reacts to, while other users get the plain no-image
                    // drawable.
                    if (ca.getUserId_2().equals(userId)) {
                        Glide.with(getContext())
                                .load(R.drawable.ic_profile_picture)
                                .listener(requestListener)
                                .error(Glide.with(imgProfilePicture).load(R.drawable.ic_profile_picture))
                                .into(imgProfilePicture);
                        imgProfilePicture.setTag(R.drawable.ic_profile_picture);
                    } else {
                        Glide.with(getContext())
                                .load(R.drawable.ic_members_no_image_simple)
                                .listener(requestListener)
                                .into(imgProfilePicture);
                        imgProfilePicture.setTag(R.drawable.ic_members_no_image_simple);
                    }
                }

            // The remove/change panel appears only on the viewer's own profile when the tag is not
            // the add-photo placeholder, which in practice means a picture name was stored above.
            if (userId.equals(ca.getUserId_2()) && imgProfilePicture.getTag() != null && !imgProfilePicture.getTag().equals(R.drawable.ic_profile_picture)) {
                layProfilePicture.setVisibility(View.VISIBLE);
            } else {
                layProfilePicture.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
