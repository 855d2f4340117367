/*
 * Lets the user pick a square photo, write a caption and upload both as a public memorial of one
 * event. chooseMemorialPhoto opens ImagePickerActivity, and onActivityResult shows the returned
 * image and builds the upload file name. postMemorial checks the connection, the profile, the
 * photo and the caption in that order, then sends the memorial on a worker thread. On success the
 * Dashboard opens on the event's memorial list; on failure the button is enabled again so the user
 * can retry.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.data.model.GalleryStatus;
import com.taldadex.hamro.services.GalleryServices;
import com.taldadex.hamro.utils.DateUtils;
import com.taldadex.hamro.utils.RandomUtils;

/**
 * Posts a photo with a caption as a memorial of a finished event, then goes back to the event's
 * memorial list. Expects USER_ID as a Long and EVENT_ID as a String.
 */
public class AddMemorialToEventActivity extends AppCompatActivity {

    /**
     * Request code for the picker; onActivityResult acts only on results that carry it together
     * with RESULT_OK.
     */
    public static final int REQUEST_IMAGE = 100;

    /**
     * 0 when the USER_ID extra is absent, because getLongExtra falls back to the given default; it
     * is sent as text in the upload.
     */
    Long userId;
    String eventId;
    /**
     * Upload file name, built in onActivityResult at the same moment selectedImageUri is set.
     */
    String name;
    /**
     * Null until a photo comes back from the picker, so postMemorial refuses to upload before one
     * is chosen.
     */
    Uri selectedImageUri;
    CommonActivity ca;
    ImageView imgMemorialPhoto;
    TextInputLayout txtMemorialCaption;
    CircularProgressIndicator progressIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_memorial_to_event);

        ca = new CommonActivity(getBaseContext());
        userId = getIntent().getLongExtra("USER_ID", 0);
        eventId = getIntent().getStringExtra("EVENT_ID");

        imgMemorialPhoto = findViewById(R.id.imgMemorialPhoto);
        txtMemorialCaption = findViewById(R.id.txtMemorialCaption);
        progressIndicator = findViewById(R.id.progressAddMemorial);

        Toolbar toolbar = findViewById(R.id.toolbarAddMemorial);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Takes a View so it can serve as a click handler; the camera and gallery choices both go
     * through launchImagePicker, differing only in the option passed.
     */
    public void chooseMemorialPhoto(View view) {
        ImagePickerActivity.showImagePickerOptions(this, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchImagePicker(ImagePickerActivity.REQUEST_IMAGE_CAPTURE);
            }

            @Override
            public void onChooseGallerySelected() {
                launchImagePicker(ImagePickerActivity.REQUEST_GALLERY_IMAGE);
            }
        });
    }

    /**
     * Option 0 opens the camera and option 1 the gallery; the picture is cropped square.
     */
    private void launchImagePicker(int option) {
        Intent intent = new Intent(AddMemorialToEventActivity.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", option);
        // A locked 1:1 ratio asks the picker for a square crop, so the memorial image matches the
        // square preview.
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImagePickerActivity returns the picked image's Uri in the "path" extra.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE) {
            selectedImageUri = data.getParcelableExtra("path");
            // Clearing the background leaves only the picked photo visible in the view.
            imgMemorialPhoto.setBackground(null);
            Glide.with(this).load(selectedImageUri).into(imgMemorialPhoto);
            // Same naming as event photos: "IMG-", today's date, "-E", the event id and three
            // random alphanumerics.
            name = "IMG-" + DateUtils.getTodaySimple("") + "-E" + eventId + RandomUtils.randomAlphanumerical(3) + ".jpg";
        }
    }

    public void postMemorial(View view) {
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this);
            return;
        }
        // Like other posts, a memorial needs a complete profile.
        if (ca.getUserData("FirstName", "") == null || ca.getUserData("LastName", "") == null || ca.getUserData("Location", "") == null) {
            ca.updateProfile(this);
            return;
        }
        if (selectedImageUri == null) {
            ca.showMessage(view, getString(R.string.select_an_image));
            return;
        }
        // Length is taken before trimming, so a caption made only of spaces still passes this
        // check.
        if (txtMemorialCaption.getEditText().getText().length() < 1) {
            ca.showMessage(view, getString(R.string.write_some_words));
            return;
        }
        final String caption = txtMemorialCaption.getEditText().getText().toString();
        final String location = ca.getUserData("Location", "");
        // The button stays disabled unless the upload fails, so a second tap cannot send the same
        // memorial twice.
        view.setEnabled(false);
        progressIndicator.show();
        // The upload blocks on the network, so it runs on a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GalleryServices gs = new GalleryServices();
                // The current time becomes the post date and the status is PUBLIC; the UI step
                // below treats a null id as a failed upload.
                final String memorialId = gs.sendMemorial(eventId, userId.toString(), location, caption, DateUtils.getNow().toString(), name, GalleryStatus.PUBLIC.getValue().toString(), selectedImageUri, getBaseContext(), ca);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressIndicator.hide();
                        if (memorialId == null) {
                            view.setEnabled(true);
                            ca.showMessage(view, getString(R.string.memorials_not_posted));
                            return;
                        }
                        // The FRAGMENT and EVENT_ID extras make the Dashboard open this event's
                        // memorial list, and finish removes this screen from the back stack.
                        Intent intent = new Intent(AddMemorialToEventActivity.this, DashboardActivity.class);
                        intent.putExtra("FRAGMENT", "ViewEventMemorialsFragment");
                        intent.putExtra("EVENT_ID", eventId);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }).start();
    }
}
