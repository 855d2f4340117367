/*
 * Shows a user's rating summary and the list of individual ratings. newInstance packs the user id,
 * avatar name, rating count and average as string arguments. onCreateView shows the count and
 * average, loads the avatar thumbnail, then fetches and sorts the ratings and posts them to the
 * UI, which shows either the list or an empty message. The toolbar back icon replaces this
 * fragment with that user's profile fragment.
 */
package com.taldadex.hamro;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.taldadex.hamro.adapters.RateAdapter;
import com.taldadex.hamro.data.model.Rate;
import com.taldadex.hamro.services.RateServices;

import java.util.Collections;
import java.util.List;

public class RateUserFragment extends BaseFragment {
    Toolbar toolbar;
    String userId;
    TextView txtRateResult, txtRateNumOfRates, btnCancelRating, btnSubmitRate, txtRatingEmpty;
    RatingBar rtRateResult;
    ShapeableImageView imgRateUserAvatar;
    CommonActivity ca;
    RecyclerView ratesView;
    List<Rate> rates;
    FloatingActionButton fabProfileRateUser ;
    RateAdapter ratesAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_user, container, false);
        userId = getArguments().getString("USER_ID");
        txtRateResult = view.findViewById(R.id.txtRateResult);
        txtRateNumOfRates = view.findViewById(R.id.txtRateNumOfRates);
        txtRateNumOfRates.setText(getArguments().getString("RATE_COUNT"));
        rtRateResult = view.findViewById(R.id.rtRateResult);
        imgRateUserAvatar = view.findViewById(R.id.imgRateUserAvatar);
        // RATE_AVG must be numeric text, for example 3.5; null or non-numeric text makes
        // parseFloat throw, and the view is never created.
        rtRateResult.setRating(Float.parseFloat(getArguments().getString("RATE_AVG")));
        ca = new CommonActivity(getContext());
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this.getActivity());
        }
        txtRatingEmpty = view.findViewById(R.id.txtRatingEmpty);
        ratesView = view.findViewById(R.id.lsRating);
        ratesView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadImage(getArguments().getString("AVATAR"));
        // The ratings are fetched while onCreateView runs on the calling thread; the list appears
        // only once the posted task runs.
        getRateList(userId);
        toolbar = view.findViewById(R.id.toolbarRateUser);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the host is DashboardActivity; any other host throws
                // ClassCastException on click.
                ca.openFragment((DashboardActivity) getContext(), UserProfileFragment.newInstance(userId), "OPEN_PROFILE");
            }
        });
        return view;
    }

    /**
     * Loads only for a non-null, non-empty name, taken from the Thumb folder under userId. A
     * failed load is logged and returns false, so Glide shows the no-image drawable instead.
     */
    private void loadImage(String pictureName) {
        RequestListener listener = new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                Log.d("DashboardActivity", "Glide: " + e.getMessage());
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
        if (pictureName != null) {
            if (!"".equals(pictureName)) {
                Glide.with(getContext()).load("https://www.media-host.example/G/Pe/" + userId + "/Thumb/" + pictureName).listener(listener)
                        .error(
                                Glide
                                        .with(imgRateUserAvatar)
                                        .load(R.drawable.ic_members_no_image_simple)
                        )
                        .into(imgRateUserAvatar);
            }
        }
    }

    /**
     * All four values are stored as strings, and avgRate must parse as a float once the view is
     * created.
     */
    public static RateUserFragment newInstance(String userID, String avatar, String numOfRates, String avgRate) {
        RateUserFragment fragment = new RateUserFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userID);
        args.putString("AVATAR", avatar);
        args.putString("RATE_COUNT", numOfRates);
        args.putString("RATE_AVG", avgRate);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadAllRates() {
        try {
            // A null or empty list shows the empty text and hides the list; otherwise a new
            // adapter is built on every call.
            if (this.rates == null || this.rates.size() == 0) {
                txtRatingEmpty.setVisibility(View.VISIBLE);
                ratesView.setVisibility(View.GONE);
            } else {
                txtRatingEmpty.setVisibility(View.GONE);
                ratesView.setVisibility(View.VISIBLE);

                ratesAdapter = new RateAdapter(getActivity(),this.rates,getActivity());
                ratesView.setAdapter(ratesAdapter);
            }
        } catch (Exception e) {
            System.out.print("Error in loading rates");
            e.printStackTrace();
        }
    }

    private void getRateList(String userId) {
        RateServices rs = new RateServices();
        rates = rs.loadUserRates(userId, ca);
        // A null result posts nothing, so neither the list nor the empty text changes from the
        // layout; a detached fragment, where getActivity is null, also shows nothing.
        if (rates != null) {
            // Sorts in Rate's natural order, so Rate must implement Comparable.
            Collections.sort(rates);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAllRates();
                    }
                });
            }
        }

    }
}
