/*
 * Shows a screen where the current user rates another user with stars and a comment, and sends the
 * rating to the server. newInstance puts the rated user's id into the arguments, onCreate reads it
 * into userId, and onCreateView wires the toolbar and buttons that use it. Submit goes through
 * rateUser, which validates the inputs and posts the rating from a worker thread before returning
 * to that user's profile. Cancel and the back icon return to the profile directly.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.services.RateServices;
import com.taldadex.hamro.utils.CommonTools;
import com.taldadex.hamro.utils.DateUtils;

public class RateUserFragmentDialog extends BaseFragment {

    /**
     * Id of the user being rated; it stays empty if the fragment was created without arguments.
     */
    public String userId = "";
    RatingBar ratingBar;
    TextInputLayout txtRateComment;
    TextView btnCancelRating, btnSubmitRate;
     CommonActivity ca;

    private Toolbar toolbar ;
    /**
     * Fragments are recreated through this constructor, so the rated user's id must travel in the
     * arguments bundle rather than as a constructor parameter.
     */
    public RateUserFragmentDialog() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RateUserFragmentDialog.
     */
    public static RateUserFragmentDialog newInstance(String userID) {
        RateUserFragmentDialog fragment = new RateUserFragmentDialog();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putString("USER_ID", userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ca = new CommonActivity(getContext());
        if (getArguments() != null) {
            userId = CommonTools.ifEmpty(getArguments().getString("USER_ID"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.fragment_rate_user_dialog, container, false);

        ratingBar = view.findViewById(R.id.ratingBar);
        txtRateComment = view.findViewById(R.id.txtRatingComment);
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(getActivity());
        }

        toolbar = view.findViewById(R.id.toolbarRateUser);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View view)
                {
                    // Leaving through the back icon opens the profile of the same user under the
                    // tag USER_PROFILE.
                    ca.openFragment(mActivity, UserProfileFragment.newInstance(userId), "USER_PROFILE");

                }

        });
        // Toolbar menu clicks are routed to onOptionsItemSelected, where the report action is
        // handled.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);


        btnCancelRating = view.findViewById(R.id.btnCancelRate);
        btnSubmitRate = view.findViewById(R.id.btSubmitRate);
        btnSubmitRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root view is passed on so rateUser can anchor its messages to this screen.
                rateUser(userId, view);
            }
        });

        btnCancelRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling discards the rating without sending any request.
                ratingBar.setRating(0);
                txtRateComment.getEditText().setText("");
                ca.openFragment(mActivity, UserProfileFragment.newInstance(userId), "USER_PROFILE");
            }
        });




        return view;
    }

    /**
     * A nonzero rating and a non-empty comment are both required. The request runs on a background
     * thread; the success message and navigation follow once it has been saved, and a failure is
     * reported on this screen.
     */
    private void rateUser(String userId, View view) {

        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(getActivity());
        }
        if (ratingBar.getRating() == 0) {
            ca.showMessage(view, getString(R.string.please_rate_user));
            return;
        }
        if (txtRateComment.getEditText().getText().length() < 1) {
            ca.showMessage(view, getString(R.string.please_write_your_comment));
            return;
        }
        // A separate CommonActivity built from the activity's base context shadows the field, and
        // it is the one handed to the worker thread and the UI callback.
        final CommonActivity ca = new CommonActivity((getActivity().getBaseContext()));
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                RateServices rs = new RateServices();
                // The rating is sent as text, so a 3.5 star rating becomes the string 3.5. The
                // current time from DateUtils.getNow is sent as the rating date.
                String rated = rs.rateUser(userId,
                        ca.getUserId_2(), txtRateComment.getEditText().getText().toString(), DateUtils.getNow().toString(),
                        String.valueOf(ratingBar.getRating()), ca);
                // The reply is handled back on the UI thread of the hosting activity, and a null
                // reply counts as failure.
                mActivity.runOnUiThread(() -> {
                    if (rated == null) {
                        ca.showMessage(view, mActivity.getString(R.string.rating_not_saved));
                        return;
                    }
                    ca.showMessage(view, mActivity.getString(R.string.you_successfully_rated_to_user));
                    // The success path opens the profile with the tag OPEN_PROFILE, unlike the tag
                    // USER_PROFILE used by cancel and back.
                    ca.openFragment(mActivity, UserProfileFragment.newInstance(userId), "OPEN_PROFILE");
                });
            }
        });
        th.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_report) {
            Intent ri = new Intent(getActivity(), ReportViolationActivity.class);
            // ReportViolationActivity reads both OBJECT_ID and OBJECT_NAME, so both extras are set
            // here.
            ri.putExtra("OBJECT_ID", userId);
            ri.putExtra("OBJECT_NAME", "USER");
            startActivity(ri);
        }
        // The superclass result is returned even when the report action was handled.
        return super.onOptionsItemSelected(item);
    }


}
