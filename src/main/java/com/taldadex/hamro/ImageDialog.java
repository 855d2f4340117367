/*
 * Shows one gallery image full screen, with a toolbar to share it and, for the image's creator
 * outside an event, to edit its caption, delete it or set it as profile picture. display stores
 * the file, user id and optional event id in the arguments and shows the dialog. onCreate reads
 * them back, onCreateView binds the views and starts DownloadImage on a URL built from the creator
 * or the event, and onViewCreated sets up the toolbar and its menu actions. Caption editing opens
 * an inline panel and resizes the image through the expanded flag, which saveCaption and
 * cancelEditCaption reset. Server calls go through GalleryServices, where a null result counts as
 * failure.
 */
package com.taldadex.hamro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.transition.ChangeBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.taldadex.hamro.data.model.GalleryStatus;
import com.taldadex.hamro.services.GalleryServices;
import com.taldadex.hamro.utils.DownloadImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDialog extends DialogFragment {
    public static final String TAG = "image_dialog";

    AlertDialog.Builder builder;
    CommonActivity ca;
    Button btnCancelEditCaption, btnSaveCaption;
    EditText txtEditCaption;
    LinearLayout layoutEditCaption;
    ImageView img;
    MyFile myFile;
    String eventId;
    String userId;
    /**
     * URL the image is downloaded from; filled in by onCreateView.
     */
    String shareImage = "";
    CoordinatorLayout layImageDialog;
    /**
     * Tracks whether the caption panel is open; set by the edit action and reset to false by
     * saveCaption and cancelEditCaption.
     */
    Boolean expanded = false;
    private Toolbar toolbar;

    /**
     * myFile and userId are kept in the arguments, which onCreate reads back, so a dialog
     * recreated after rotation or a process restore still has them.
     */
    public static ImageDialog display(FragmentManager fragmentManager, MyFile myFile, String userId) {
        ImageDialog imageDialog = new ImageDialog();
        Bundle args = new Bundle();
        args.putSerializable("MY_FILE", myFile);
        args.putString("USER_ID", userId);
        imageDialog.setArguments(args);
        imageDialog.show(fragmentManager, TAG);
        return imageDialog;
    }

    /**
     * Same as the three-argument display plus an event id; a non-null event id switches the image
     * URL to the event path and hides the owner actions.
     */
    public static ImageDialog display(FragmentManager fragmentManager, MyFile myFile, String userId, String eventId) {
        ImageDialog imageDialog = new ImageDialog();
        Bundle args = new Bundle();
        args.putSerializable("MY_FILE", myFile);
        args.putString("USER_ID", userId);
        args.putString("EVENT_ID", eventId);
        imageDialog.setArguments(args);
        imageDialog.show(fragmentManager, TAG);
        return imageDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here rather than in display so they are restored after recreation;
        // eventId is null when the three-argument display was used.
        myFile = (MyFile) getArguments().getSerializable("MY_FILE");
        userId = getArguments().getString("USER_ID");
        eventId = getArguments().getString("EVENT_ID");
        // The full-screen style is set in onCreate because setStyle has to be called before the
        // dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, hence the check; otherwise
        // the window is stretched to fill the screen and given the slide animation.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.image_dialog, container, false);
        img = view.findViewById(R.id.imgImageDialog);
        layoutEditCaption = view.findViewById(R.id.layoutEditCaption);
        layImageDialog = view.findViewById(R.id.layImageDialog);
        txtEditCaption = view.findViewById(R.id.txtEditCaption);
        toolbar = view.findViewById(R.id.toolbar);
        // The builder is kept in a field and reused by the delete action for its confirmation
        // dialog.
        builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

        ca = new CommonActivity(getActivity().getBaseContext());

        btnCancelEditCaption = view.findViewById(R.id.btnCancelEditCaption);
        btnCancelEditCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelEditCaption(view);
            }
        });

        btnSaveCaption = view.findViewById(R.id.btnSaveCaption);
        btnSaveCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCaption(view);
            }
        });

        // With no event id the URL is built from the creator and file name, otherwise from the
        // event id and file name.
        if (eventId == null) {
            shareImage = "https://www.photo-share.example/G/Pe/" + myFile.getCreatedBy() + "/" + myFile.getName();
        } else {
            shareImage = "https://www.photo-share.example/G/Ev/" + eventId + "/" + myFile.getName();
        }
        // DownloadImage loads the picture into img; shareItem later reads the bitmap from img, not
        // from this URL.
        new DownloadImage(img, getActivity().getBaseContext()).execute(shareImage);

        return view;
    }

    /**
     * Shares the bitmap currently in img rather than the URL; if getLocalBitmapUri returns null
     * nothing happens, and any exception is only printed.
     */
    public void shareItem() {
        try {
            Uri bmpUri = getLocalBitmapUri(img);
            if (bmpUri != null) {
                // Construct a ShareIntent with link to image
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setType("image/*");
                // Launch sharing dialog for image
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null unless the drawable is a BitmapDrawable. Otherwise it writes the bitmap as a
     * JPEG at quality 100 to a new timestamped file in the app's external pictures directory and
     * makes a content URI for it through FileProvider, whose authority string must match a
     * provider the app declares. An IOException is printed and leaves the result null.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;

        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        Uri bmpUri = null;
        try {
            // Use methods on Context to access package-specific directories on external storage.
            // This way, you don't need to request external read/write permission.
            File file =  new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            bmpUri = FileProvider.getUriForFile(getActivity().getBaseContext(), "com.taldadex.hamro.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setNavigationOnClickListener(view1 -> dismiss());
        // The caption is shown as the toolbar title and, from API 26 on, as tooltip text on both
        // the image and the toolbar.
        toolbar.setTitle(myFile.getCaption());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            img.setTooltipText(myFile.getCaption());
            toolbar.setTooltipText(myFile.getCaption());
        }

        toolbar.inflateMenu(R.menu.image_dialog);

        // The owner actions are hidden when the signed-in id differs from the creator id, compared
        // as strings.
        if (!ca.getUserId_2().equals(myFile.getCreatedBy().toString())) {
            toolbar.getMenu().findItem(R.id.action_profile).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_delete).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_edit).setVisible(false);
        }

        // Event images hide the same three actions even for their creator.
        if (eventId != null) {
            toolbar.getMenu().findItem(R.id.action_profile).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_delete).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_edit).setVisible(false);
        }
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(getActivity());
        }
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_share:
                    shareItem();
                    break;

                case R.id.action_edit:
                    // Opens the caption panel and animates the image resize. On the first open
                    // expanded is false, so the height becomes half the current height, for
                    // example 1200 px becomes 600 px; if the panel is already open it becomes
                    // MATCH_PARENT.
                    layoutEditCaption.setVisibility(View.VISIBLE);
                    TransitionManager.beginDelayedTransition(layImageDialog, new TransitionSet().addTransition(new ChangeBounds()).addTransition(new ChangeImageTransform()));
                    ViewGroup.LayoutParams params = img.getLayoutParams();
                    params.height = expanded ? ViewGroup.LayoutParams.MATCH_PARENT
                            : img.getHeight() / 2;
                    img.setLayoutParams(params);
                    expanded = true;
                    txtEditCaption.setText(myFile.getCaption());
                    break;

                case R.id.action_delete:
                    builder.setTitle(getString(R.string.confirm));
                    builder.setMessage(getString(R.string.are_you_sure));

                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirmation message appears once the server has deleted the
                            // image; a refused delete is reported and the image stays open.
                            GalleryServices galleryServices = new GalleryServices();
                            if (galleryServices.deleteImage(myFile.getId().toString(), ca) == null) {
                                ca.showMessage(view, getString(R.string.image_not_saved));
                                dialog.dismiss();
                                return;
                            }
                            ca.showMessage(view, getString(R.string.image_deleted));

                            // If the deleted image is the stored profile picture, both stored keys
                            // are cleared so the deleted name no longer stands as profile picture.
                            if (myFile.getName().equals(ca.getUserData("ProfilePic", ""))) {
                                ca.saveUserData("ProfilePic", "");
                                ca.saveUserData("ProfilePicId", "");
                            }
                            dialog.dismiss();
                            // After the confirmation dialog closes, the image dialog itself is
                            // dismissed as well.
                            getDialog().dismiss();
                        }
                    });

                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Button colours are set after show, since getButton returns the buttons only
                    // once the dialog has been shown.
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primaryTextColor));
                    dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primaryTextColor));

                    break;

                case R.id.action_profile:
                    GalleryServices galleryServices = new GalleryServices();

                    // After the server status update, the name and id are saved locally. The
                    // delete branch compares against the stored name. A refused update is
                    // reported and changes nothing here.
                    if (galleryServices.updateImageStatus(myFile.getId().toString(), GalleryStatus.PROFILE.getValue().toString(), ca) == null) {
                        ca.showMessage(view, getString(R.string.image_not_saved));
                        break;
                    }
                    ca.showMessage(view, getString(R.string.image_set_as_profile_picture));

                    ca.saveUserData("ProfilePic", myFile.getName());
                    ca.saveUserData("ProfilePicId", myFile.getId().toString());
                    break;
            }
            // Every item is reported as handled, including ids not matched above.
            return true;
        });
    }

    public void saveCaption(View view) {
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(getActivity());
        }
        // Only a non-empty caption is saved; an empty one leaves the panel open and shows a
        // prompt.
        if (txtEditCaption.getText().length() > 0) {
            layoutEditCaption.setVisibility(View.GONE);
            TransitionManager.beginDelayedTransition(layImageDialog, new TransitionSet().addTransition(new ChangeBounds()).addTransition(new ChangeImageTransform()));
            ViewGroup.LayoutParams params = img.getLayoutParams();
            // Restores the image height, MATCH_PARENT when the panel was open and WRAP_CONTENT
            // otherwise, then clears the flag so the next edit halves the height again.
            params.height = expanded ? ViewGroup.LayoutParams.MATCH_PARENT
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            img.setLayoutParams(params);
            expanded = false;

            // The local MyFile is updated before the server request is sent; a caption the
            // server refuses is reported instead of being shown as saved.
            myFile.setCaption(txtEditCaption.getText().toString());
            GalleryServices galleryServices = new GalleryServices();
            ca.showMessage(view, getString(galleryServices.updateImageCaption(myFile.getId().toString(), txtEditCaption.getText().toString(), ca) == null
                    ? R.string.image_not_saved : R.string.image_caption_saved));
        } else {
            ca.showMessage(view, getString(R.string.please_describe_your_image));
        }
    }

    /**
     * Closes the caption panel without saving; the typed text stays in txtEditCaption until the
     * next edit fills it again from myFile.
     */
    public void cancelEditCaption(View view) {
        layoutEditCaption.setVisibility(View.GONE);
        TransitionManager.beginDelayedTransition(layImageDialog, new TransitionSet().addTransition(new ChangeBounds()).addTransition(new ChangeImageTransform()));
        ViewGroup.LayoutParams params = img.getLayoutParams();
        params.height = expanded ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        img.setLayoutParams(params);
        expanded = false;
    }
}
