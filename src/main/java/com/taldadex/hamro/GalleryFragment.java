/*
 * Shows a user's photo gallery in a three-column grid. onCreateView reads the gallery owner's id
 * from USER_ID and compares it with the signed-in id from CommonActivity. For the owner, the
 * empty-state layout opens AddPhotoToProfileActivity. loadGallery fetches the images through
 * GalleryServices on a worker thread, passing both the owner id and the viewer id. On the UI
 * thread it then shows an empty state or binds a GalleryAdapter, and when owners view their own
 * gallery an empty MyFile is put at position zero first.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.adapters.GalleryAdapter;
import com.taldadex.hamro.services.GalleryServices;

import java.util.List;

public class GalleryFragment extends BaseFragment {
    String userId;
    CommonActivity ca;
    TextView txtGalleryEmpty;
    LinearLayout layGalleryEmpty;

    public static GalleryFragment newInstance(String userID) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        layGalleryEmpty = view.findViewById(R.id.layGalleryEmpty);
        txtGalleryEmpty = view.findViewById(R.id.txtGalleryEmpty);
        userId = getArguments().getString("USER_ID");
        ca = new CommonActivity(mActivity.getBaseContext());
        // Only the owner gets a clickable empty layout that opens the add-photo screen with SOURCE
        // set to USER; other viewers get a plain text when the gallery is empty.
        if (ca.getUserId_2().equals(userId)) {
            layGalleryEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mActivity, AddPhotoToProfileActivity.class);
                    i.putExtra("USER_ID", ca.getUserId_2());
                    i.putExtra("SOURCE", "USER");
                    getContext().startActivity(i);
                }
            });
        }
        loadGallery(view);
        return view;
    }

    private void loadGallery(final View view) {
        // The catch covers only setting up and starting the thread; exceptions thrown inside run()
        // are not caught here.
        try {
            if (!ca.hasInternetAccess()) {
                ca.checkInternetConnection(view);
            }
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The signed-in id is sent as the viewer id, so the service can answer
                    // differently for the owner and for other viewers.
                    final List<MyFile> images = getUserGallery(userId, ca.getUserId_2());

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                layGalleryEmpty.setVisibility(View.GONE);
                                // Which empty view appears depends on the viewer: the owner sees
                                // the layout with the add action, anyone else sees the text.
                                if (images == null || images.size() == 0) {
                                    if (ca.getUserId_2().equals(userId)) {
                                        layGalleryEmpty.setVisibility(View.VISIBLE);
                                    } else {
                                        txtGalleryEmpty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (userId.equals(ca.getUserId_2())) {
                                        // The list from getUserGallery is changed in place; for an
                                        // owner with 5 images the adapter receives 6 items, with
                                        // the default-constructed MyFile first.
                                        images.add(0, new MyFile());
                                    }
                                    RecyclerView gridView = view.findViewById(R.id.gallery_list_view);
                                    gridView.setLayoutManager(new GridLayoutManager(mActivity.getBaseContext(), 3));

                                    gridView.setAdapter(new GalleryAdapter(mActivity, images, mActivity.getSupportFragmentManager(), userId));
                                }
                            }
                        });
                    }
                }
            });
            th.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collapses a null or empty result from the service into null.
     */
    private List<MyFile> getUserGallery(String userId, String viewerId){
        GalleryServices galleryServices = new GalleryServices();
        final List<MyFile> images = galleryServices.loadUserGallery(userId, viewerId, ca);

        if (images == null || images.size() == 0)
            return null;
        else
            return images;
    }
}
