/*
 * Supplies the photo-editing screen's view by inflating one layout, and it keeps no state or
 * arguments.
 */
package com.taldadex.hamro.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.taldadex.hamro.R;

/**
 * The screen EditPhotosActivity shows.
 */
public class EditPhotosFragment extends Fragment {

    /**
     * No arguments Bundle is set, so this is the same as calling the constructor.
     */
    public static EditPhotosFragment newInstance() {
        return new EditPhotosFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passing false keeps the inflater from attaching the view, because the fragment manager
        // adds it to the container itself.
        return inflater.inflate(R.layout.edit_photos_fragment, container, false);
    }
}
