/*
 * Base for fragments that share the host activity's bottom navigation bar and create-event image.
 * On attach and on each resume it hides both when the host is DashboardActivity and the fragment
 * is EventCommentsFragment or ChatFragment, and shows them otherwise. onBackPressed shows them
 * again before handing control back to the activity. The host is captured in onAttach, so the
 * views it looks up must already be in the activity layout by then.
 */
package com.taldadex.hamro;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class BaseFragment extends Fragment {
    protected FragmentActivity mActivity;
    BottomNavigationView navBar;
    ImageView imgCreateEvent;
    OnBackPressedCallback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (FragmentActivity) context;
        } else if (getActivity() != null) {
            mActivity = getActivity();
        }
        // Both views are looked up in the activity layout; navBar is null when the host has no
        // bottom_navigation, and the null checks below then skip the visibility changes.
        navBar = mActivity.findViewById(R.id.bottom_navigation);
        imgCreateEvent = mActivity.findViewById(R.id.imgCreateEvent);
        // The callback is enabled from creation and forwards back presses to onBackPressed.
        callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressed();
            }
        };
        // Classes are matched by their simple name strings, so renaming either fragment class or
        // the activity changes which screens hide the bar.
        if (mActivity.getClass().getSimpleName().equals("DashboardActivity")
                && (getClass().getSimpleName().equals("EventCommentsFragment")
                || getClass().getSimpleName().equals("ChatFragment"))) {
            if (navBar != null) {
                navBar.setVisibility(View.GONE);
                imgCreateEvent.setVisibility(View.GONE);
            }
        } else {
            if (navBar != null) {
                navBar.setVisibility(View.VISIBLE);
                imgCreateEvent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on resume because another fragment may have changed the shared bar while this
        // one was away.
        if (mActivity.getClass().getSimpleName().equals("DashboardActivity")
                && (getClass().getSimpleName().equals("EventCommentsFragment")
                || getClass().getSimpleName().equals("ChatFragment"))) {
            if (navBar != null) {
                navBar.setVisibility(View.GONE);
                imgCreateEvent.setVisibility(View.GONE);
            }
        } else {
            if (navBar != null) {
                navBar.setVisibility(View.VISIBLE);
                imgCreateEvent.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onBackPressed() {
        if (navBar != null) {
            navBar.setVisibility(View.VISIBLE);
            imgCreateEvent.setVisibility(View.VISIBLE);
        }

        // The callback is disabled before calling the activity's back handling, so that if it is
        // registered there, the press goes to the default handling instead of back into this
        // method.
        callback.setEnabled(false);
        requireActivity().onBackPressed();
    }
}
