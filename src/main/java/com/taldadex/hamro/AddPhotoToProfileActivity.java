/*
 * Lets the user pick or take a square photo, add a caption and send it to one of three
 * destinations chosen by the starting intent's extras. choosePicture asks for storage permission,
 * and the picker options then launch ImagePickerActivity. Its result lands in onActivityResult,
 * which stores the Uri and bitmap, previews the image and builds a file name. uploadPicture reads
 * that shared state: with SOURCE set it uploads to the user's gallery on a worker thread, with
 * only EVENT_ID set it changes the event photo, and otherwise it hands the Uri, name and caption
 * back to the caller. A photo must therefore be chosen before uploadPicture can go further than
 * its check.
 */
package com.taldadex.hamro;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.taldadex.hamro.data.model.FileTypes;
import com.taldadex.hamro.data.model.GalleryStatus;
import com.taldadex.hamro.services.EventServices;
import com.taldadex.hamro.services.GalleryServices;
import com.taldadex.hamro.utils.DateUtils;
import com.taldadex.hamro.utils.RandomUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class AddPhotoToProfileActivity extends AppCompatActivity {

    /**
     * Metadata of the file being sent, built afresh in uploadPicture and read by its worker
     * threads and result intents.
     */
    MyFile nf;

    /**
     * Base name without extension, set in onActivityResult; uploadPicture appends ".jpg".
     */
    String name;
    /**
     * Set from the SOURCE extra; when non-null, uploadPicture takes the gallery upload path.
     */
    String source;
    String userId;
    String eventId;
    /**
     * Value of the PROFILE extra when that extra is present, false otherwise.
     */
    Boolean profile = false;
    /**
     * Uri returned by the picker; it stays null until an image is chosen, and uploadPicture
     * refuses to send while it is null.
     */
    Uri selectedImageUri;
    /**
     * Request code used for ImagePickerActivity; onActivityResult handles only results with this
     * code.
     */
    public static final int REQUEST_IMAGE = 100;

    private static final String TAG = AddPhotoToProfileActivity.class.getSimpleName();
    TextInputLayout txtPhotoCaption;
    CommonActivity ca;
    CircularProgressIndicator progressIndicator;
    private ImageView imgPhoto;
    /**
     * String that shareImage parses into the Uri it shares.
     */
    String shareImage = "";
    Bitmap imageBitmap = null;
    /**
     * Holds the same bitmap as imageBitmap; uploadPicture records its byte count as the file size.
     */
    Bitmap imageBitmapWs = null;

    Toolbar toolbar;
    private ActionMode currentActionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo_to_profile);

        // Permits every operation on this thread under StrictMode, so disk or network calls made
        // on the main thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ca = new CommonActivity(getBaseContext());

        imgPhoto = findViewById(R.id.imgPhoto);
        txtPhotoCaption = findViewById(R.id.txtPhotoCaption);
        // SOURCE decides the mode. Without it the EVENT_ID extra is required, and requireNonNull
        // throws if it is absent. With SOURCE, USER_ID is required as well.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("SOURCE") == null) {
            eventId = Objects.requireNonNull(getIntent().getExtras().get("EVENT_ID")).toString();
        } else if (getIntent().getExtras() != null && getIntent().getExtras().get("SOURCE") != null) {
            userId = Objects.requireNonNull(getIntent().getExtras().get("USER_ID")).toString();
            source = Objects.requireNonNull(getIntent().getExtras().get("SOURCE")).toString();
            // PROFILE is read only when present, so profile keeps its false default otherwise.
            if (getIntent().getExtras().get("PROFILE") != null) {
                profile = getIntent().getExtras().getBoolean("PROFILE");
            }
        }

        toolbar = findViewById(R.id.toolbarAddPhoto);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        // The toolbar's back arrow behaves exactly like the cancel button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelUploadPicture(view);
            }
        });

        progressIndicator = findViewById(R.id.progressAddPhoto);
        ca.getUserData("ProfilePic", "");
    }

    /**
     * Checks that an image and a caption exist, fills nf from the picked image and the caption,
     * then sends it in the mode chosen in onCreate. Both network paths run on new threads. They
     * return to the UI thread through runOnUiThread to hide the progress indicator and leave, and
     * failures go to uploadFailed.
     */
    public void uploadPicture(View view) {

        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(this);
        }

        // A caption of at least one character is required alongside the image; if either is
        // missing, the same select-an-image message is shown.
        if (selectedImageUri == null || "".equals(selectedImageUri) || txtPhotoCaption.getEditText().getText().length() < 1) {
            ca.showMessage(view, getString(R.string.select_an_image));
        } else {
            try {
                progressIndicator.setVisibility(View.VISIBLE);

                progressIndicator.show();

                nf = new MyFile();
                // The creator id comes from the stored user id string; Long.valueOf throws on a
                // non-numeric value, and the outer catch only prints that.
                nf.setCreatedBy(Long.valueOf(ca.getUserId_2()));
                nf.setCreatedOn(DateUtils.getNow());
                nf.setName(name + ".jpg");
                nf.setCaption(txtPhotoCaption.getEditText().getText().toString());
                // imageBitmapWs is set in onActivityResult once the bitmap decodes. getByteCount
                // is width × height × bytes per pixel, e.g. 1000 × 1000 at 4 bytes gives
                // 4,000,000.
                nf.setSize(imageBitmapWs.getByteCount());
                nf.setType(FileTypes.IMAGE.getValue().toString());

                if (source != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                GalleryServices gs = new GalleryServices();
                                String imageId = gs.sendImage(userId, nf.getCaption(), nf.getCreatedOn().toString(), nf.getName(), GalleryStatus.PUBLIC.getValue().toString(), selectedImageUri, getBaseContext(), ca);
                                // A failed upload returns no id and is reported as a failure below.
                                if (imageId == null) {
                                    throw new IOException("Image not uploaded");
                                }

                                // When the starting intent carries a PROFILE extra, the uploaded
                                // image's status is changed to PROFILE and its name and id are
                                // saved as ProfilePic and ProfilePicId.
                                if (getIntent().getExtras() != null && getIntent().getExtras().get("PROFILE") != null) {
                                    ca.showMessage(view, getString(R.string.image_set_as_profile_picture));
                                    gs.updateImageStatus(imageId, GalleryStatus.PROFILE.getValue().toString(), ca);
                                    ca.saveUserData("ProfilePic", nf.getName());
                                    ca.saveUserData("ProfilePicId", imageId);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressIndicator.hide();
                                        // On success the gallery path opens DashboardActivity on
                                        // UserProfileFragment and closes this screen.
                                        Intent intent = new Intent(AddPhotoToProfileActivity.this, DashboardActivity.class);
                                        intent.putExtra("FRAGMENT", "UserProfileFragment");
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                uploadFailed(view);
                            }
                        }
                    }).start();
                } else if (eventId != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                EventServices es = new EventServices();
                                Integer status = es.changePhoto(eventId, nf.getCaption(), nf.getName(), selectedImageUri, getBaseContext(), ca);
                                // No reply or an error status is reported as a failure below.
                                if (status == null || status / 100 != 2) {
                                    // status / 100 keeps only the hundreds digit, so 200 or 204
                                    // pass, while 404 (4) or 500 (5) throw and reach uploadFailed.
                                    throw new IOException("Event photo not changed: " + status);
                                }
                                ca.showMessage(view, getString(R.string.event_picture_changed));

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressIndicator.hide();
                                        Intent intent = new Intent();
                                        intent.putExtra("URI", selectedImageUri);
                                        intent.putExtra("NAME", nf.getName());
                                        intent.putExtra("CAPTION", nf.getCaption());
                                        // Result code 2 carries the Uri, name and caption back to
                                        // the caller after the event photo has been changed.
                                        setResult(2, intent);
                                        finish();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                uploadFailed(view);
                            }
                        }
                    }).start();
                } else {
                    // Without SOURCE or EVENT_ID nothing is sent; the picked image is only
                    // returned to the caller under result code 2.
                    progressIndicator.hide();
                    Intent intent = new Intent();
                    intent.putExtra("URI", selectedImageUri);
                    intent.putExtra("NAME", nf.getName());
                    intent.putExtra("CAPTION", nf.getCaption());
                    setResult(2, intent);
                    finish();
                }
                // Disabling the button stops a second tap from starting another upload;
                // uploadFailed enables it again.
                view.setEnabled(false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Called from an upload's worker thread when the upload failed: the user is told, and the
     * button is enabled again for another try.
     */
    private void uploadFailed(View view) {
        // runOnUiThread is needed because views may only be changed on the UI thread, and this
        // method is reached from worker threads.
        runOnUiThread(() -> {
            progressIndicator.hide();
            view.setEnabled(true);
            ca.showMessage(view, getString(R.string.photo_not_uploaded));
        });
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE through Dexter and opens the camera or gallery choice only
     * once every requested permission is granted.
     */
    public void choosePicture(View view) {
        Dexter.withActivity(AddPhotoToProfileActivity.this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions();
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // navigate user to app settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions, PermissionToken token) {

                        // The request continues without showing any rationale first.
                        token.continuePermissionRequest();
                    }

                }).check();


    }

    /**
     * Runs the default back handling and then finish, closing the screen without setting a result.
     */
    public void cancelUploadPicture(View view) {
        super.onBackPressed();
        finish();
    }

    /**
     * Sends the shareImage field as a JPEG stream through the system chooser.
     */
    public void shareImage(View view) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(this.shareImage));
        startActivity(Intent.createChooser(shareIntent, "Share Image"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for REQUEST_IMAGE is used; cancelled picks and the settings
        // screen's code 101 leave the state as it was.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE) {
            try {
                // ImagePickerActivity returns the image Uri in the "path" extra; a missing data
                // intent throws inside the try and is only logged.
                Uri uri = data.getParcelableExtra("path");
                selectedImageUri = uri;

                // The full bitmap is decoded so its size can be recorded. If decoding fails,
                // selectedImageUri is already set, but the bitmaps and name keep their earlier
                // values.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                // loading profile image from local cache
                loadProfile(uri.toString());

                imageBitmap = bitmap;

                imageBitmapWs = imageBitmap;

                // Example: with eventId "42", the name is "IMG-" plus the date text, "-E42" and
                // three random alphanumerics. A user upload is checked first and uses "-P" with
                // the stored user id instead.
                name = "IMG-" + DateUtils.getTodaySimple("");
                if (userId != null) {
                    name += "-P" + ca.getUserId_2() + RandomUtils.randomAlphanumerical(3);
                } else if (eventId != null) {
                    name += "-E" + eventId + RandomUtils.randomAlphanumerical(3);
                }
            } catch (Exception e) {
                Log.e("FileSelectorActivity", "File select error", e);
            }
        }
    }

    /**
     * Reads the file system path from the MediaStore DATA column. Returns null when the query
     * gives no cursor or no row, and closes the cursor in both cases.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        if (cursor != null) {
            cursor.close();
        }
        return res;
    }

    /**
     * Writes bitmap as a JPEG at quality 100 to fileName. I/O errors are printed, other errors
     * also recycle the bitmap, and the only return value is null.
     */
    public static byte[] write(final String fileName, final Bitmap bitmap)  {
        try {
            try (FileOutputStream stream = new FileOutputStream(fileName)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap.recycle();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }


    /********** PROFILE PIC **********/

    /**
     * Updating profile picture
     */
    private void showImagePickerOptions() {
        // Each choice starts ImagePickerActivity for REQUEST_IMAGE, so the picked image always
        // comes back through onActivityResult.
        ImagePickerActivity.showImagePickerOptions(this, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }
        });
    }

    /**
     * Launching camera app to request image capture
     */
    private void launchCameraIntent() {
        Intent intent = new Intent(AddPhotoToProfileActivity.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", ImagePickerActivity.REQUEST_IMAGE_CAPTURE);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1); // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 1);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        // Camera captures are cropped to a locked 1:1 ratio and scaled to at most 1000 × 1000
        // pixels.
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Launching gallery app to request image selection
     */
    private void launchGalleryIntent() {
        // Gallery picks get the same locked 1:1 crop but no size cap, unlike launchCameraIntent.
        Intent intent = new Intent(AddPhotoToProfileActivity.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", ImagePickerActivity.REQUEST_GALLERY_IMAGE);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1); // 16x9, 1x1, 3:4, 3:2
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private void loadProfile(String url) {
        Log.d(TAG, "Image cache path: " + url);
        // The background is cleared and any earlier tint is replaced by a transparent filter, so
        // only the loaded photo shows.
        imgPhoto.setBackground(null);
        Glide.with(this).load(url)
                .into(imgPhoto);
        imgPhoto.setColorFilter(ContextCompat.getColor(this, android.R.color.transparent));

    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_permission_title));
            builder.setMessage(getString(R.string.dialog_permission_message));
            builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> {
                dialog.cancel();
                openSettings();
            });
            builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
            // The dialog is shown only while the activity is not finishing, because a dialog
            // cannot attach to a window that is going away.
            if (!isFinishing()) {
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // navigating user to app settings
    private void openSettings() {
        // Opens this app's details page in system settings, where a permanently denied storage
        // permission can be granted.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }
}
