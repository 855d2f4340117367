/*
 * Bottom sheet that collects feedback on a user and can also open a violation report for that
 * user. newInstance stores the user id in the arguments, onCreate copies it into userId, and
 * onCreateView wires the toolbar and both buttons to it. On submit, rateUser sends the rating off
 * the main thread and opens a store page. It then records the feedback time and clears the
 * FEEDBACK_LATER flag before dismissing. The report menu item passes the same userId on to
 * ReportViolationActivity.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.services.RateServices;
import com.taldadex.hamro.utils.CommonTools;
import com.taldadex.hamro.utils.DateUtils;

/**
 * Bottom sheet for giving feedback. Submitting sends the stars and comment to the server and opens
 * a store page.
 */
public class UserFeedbackFragmentDialog extends BottomSheetDialogFragment {

    public UserFeedbackFragmentDialog() {
        // Required empty public constructor
    }

    TextInputLayout txtRateComment;
    TextView btnCancelRating, btnSubmitRate;
    RatingBar ratingBar;
    private Toolbar toolbar;
    CommonActivity ca;
    /**
     * Stays "" when the fragment is created without arguments, for example through the empty
     * constructor.
     */
    public String userId = "";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters
     *
     * @param userId id of user that want to give feedback to
     *
     * @return A new instance of fragment UserFeedbackFragmentDialog.
     */
    public static UserFeedbackFragmentDialog newInstance(String userId) {
        UserFeedbackFragmentDialog fragment = new UserFeedbackFragmentDialog();
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that the connectivity checks and stored data are ready before the
        // view is built.
        ca = new CommonActivity(getContext());
        if (getArguments() != null) {
            // Get UserID From Args
            userId = CommonTools.ifEmpty(getArguments().getString("USER_ID"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_user_feedback_dialog, container, false);
        ratingBar = view.findViewById(R.id.userFeedbackRatingBar);
        txtRateComment = view.findViewById(R.id.txtUserFeedback);

        // The check only prompts the user; the layout is still built and returned either way.
        if (!ca.hasInternetAccess())
            ca.checkInternetConnection(getActivity());

        toolbar = view.findViewById(R.id.toolbarUserFeedback);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Routes toolbar menu clicks through onOptionsItemSelected so the report item works inside
        // the sheet.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);


        btnCancelRating = view.findViewById(R.id.btnCancelUserFeedback);
        btnSubmitRate = view.findViewById(R.id.btSubmitUserFeedback);

        btnSubmitRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating and comment are read at click time, not when the view is created.
                rateUser(userId, view);
            }
        });
        btnCancelRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;

    }

    private void rateUser(String userId, View view) {
        // Go to Bazaar/Myket
        if (!ca.hasInternetAccess())
            ca.checkInternetConnection(getActivity());
        // Example: a rating of 3.5 stars is sent as "3.5". getEditText assumes the layout holds an
        // EditText inside the TextInputLayout.
        String rate = String.valueOf(ratingBar.getRating()), comment = txtRateComment.getEditText().getText().toString();
        // Runs on its own thread and is never awaited, so the store page opens and the sheet
        // dismisses whatever the outcome. userId is passed for both user arguments.
        new Thread(() -> new RateServices().userFeedback(userId, userId, comment, DateUtils.getNow().toString(), rate, ca)).start();

        // Build Intent to open bazaar
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String uri = "";
        // When the first store app is installed, the intent is pinned to its package. Otherwise
        // the second scheme is used with no package, and if nothing handles it startActivity
        // throws ActivityNotFoundException.
        if (isPackageExisted("com.farsitel.bazaar")) {
            intent.setPackage("com.farsitel.bazaar");
            uri = "bazaar://details?id=com.taldadex.hamro";
        } else { // try Myket
            uri = "myket://comment?id=com.taldadex.hamro";
        }
        intent.setData(Uri.parse(uri));
        startActivity(intent);

        // A new local CommonActivity shadows the field. It records the current time under FEEDBACK
        // and the string "false" under FEEDBACK_LATER.
        CommonActivity ca = new CommonActivity(getActivity().getBaseContext());
        ca.saveUserData("FEEDBACK", DateUtils.getNow().toString());
        ca.saveUserData("FEEDBACK_LATER", Boolean.FALSE.toString());
        dismiss();

    }

    /**
     * Returns true when the package manager returns info for the package, false on
     * NameNotFoundException.
     */
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_report) {
            // Go to Report Activity
            Intent intent_report = new Intent(getActivity(), ReportViolationActivity.class);
            intent_report.putExtra("USER_ID", userId);
            startActivity(intent_report);
        }
        // Returns the superclass result rather than true, even after handling the report item.
        return super.onOptionsItemSelected(item);
    }

}
