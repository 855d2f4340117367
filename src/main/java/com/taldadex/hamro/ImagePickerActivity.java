/*
 * Runs as a short-lived screen that starts the camera app or the gallery picker as soon as it is
 * created, then turns the returned image into a JPEG in the app cache. onCreate copies the intent
 * extras into fields, and cropImage later reads those fields to decide on cropping and scaling.
 * cameraFile is shared between calls: takeCameraImage sets it before the capture starts, and
 * onActivityResult reads it when the capture returns. The static showImagePickerOptions dialog
 * stands apart from this flow and only reports the user's choice to a listener.
 */
package com.taldadex.hamro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture with the camera app (image_picker_option 0) or picks one from the gallery (1),
 * crops it to the requested aspect ratio, scales it down to the requested maximum size, and returns
 * the stored JPEG's Uri in the "path" extra with RESULT_OK.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult. Their values equal the image_picker_option values
     * that onCreate checks, so 0 means camera and 1 means gallery in both places.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0;
    public static final int REQUEST_GALLERY_IMAGE = 1;

    /**
     * Options copied from the launching intent in onCreate and read only by cropImage.
     */
    boolean lockAspectRatio, setBitmapMaxWidthHeight;
    int aspectRatioX, aspectRatioY, bitmapMaxWidth, bitmapMaxHeight;
    /**
     * Target file for the camera app's output. It is set in takeCameraImage and is read back in
     * onActivityResult for the capture request.
     */
    File cameraFile;

    /**
     * Receives the choice from showImagePickerOptions. Exactly one method is called per tap on a
     * dialog item.
     */
    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    public static void showImagePickerOptions(Context context, PickerOptionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.picker_set_image));
        String[] options = {context.getString(R.string.picker_take_camera), context.getString(R.string.picker_choose_gallery)};
        // The item index follows the order of the options array: index 0 is the camera entry, and
        // any other index counts as the gallery.
        builder.setItems(options, (dialog, which) -> {
            if (which == 0) {
                listener.onTakeCameraSelected();
            } else {
                listener.onChooseGallerySelected();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults when an extra is absent: no cropping at a 1:1 ratio, and no scaling with a 1000
        // x 1000 limit.
        lockAspectRatio = intent.getBooleanExtra("lock_aspect_ratio", false);
        aspectRatioX = intent.getIntExtra("aspect_ratio_x", 1);
        aspectRatioY = intent.getIntExtra("aspect_ratio_Y", 1);
        setBitmapMaxWidthHeight = intent.getBooleanExtra("set_bitmap_max_width_height", false);
        bitmapMaxWidth = intent.getIntExtra("max_width", 1000);
        bitmapMaxHeight = intent.getIntExtra("max_height", 1000);

        // Any value other than 0, including the -1 used when the extra is missing, opens the
        // gallery.
        if (intent.getIntExtra("image_picker_option", -1) == REQUEST_IMAGE_CAPTURE) {
            takeCameraImage();
        } else {
            chooseImageFromGallery();
        }
    }

    private void takeCameraImage() {
        // The camera app writes the photo into our cache through the FileProvider.
        cameraFile = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getUriForFile turns the cache file into a content Uri under the given authority. It
        // throws if that authority's FileProvider paths do not cover the cache directory.
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.taldadex.hamro.provider", cameraFile));
        // Without this grant, the camera app could not write through the content Uri.
        takePicture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePicture, REQUEST_IMAGE_CAPTURE);
    }

    private void chooseImageFromGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, REQUEST_GALLERY_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or failure in the camera or gallery app ends this screen with RESULT_CANCELED,
        // and no file is made.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            // A capture result is read from cameraFile, which the camera filled through
            // EXTRA_OUTPUT. A gallery result carries the picked Uri in data.
            Uri source = requestCode == REQUEST_IMAGE_CAPTURE ? Uri.fromFile(cameraFile) : data.getData();
            Intent intent = new Intent();
            intent.putExtra("path", cropImage(source));
            setResult(RESULT_OK, intent);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        // Reached on both success and failure, so the caller always gets a result.
        finish();
    }

    /**
     * Cuts the centre of the image to aspectRatioX:aspectRatioY when the ratio is locked, shrinks
     * it to fit bitmapMaxWidth x bitmapMaxHeight when asked, and stores it as a JPEG in the cache.
     */
    private Uri cropImage(Uri source) throws IOException {
        Bitmap bitmap;
        // The input stream is closed before any processing, as soon as decoding finishes.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // decodeStream returns null when the bytes are not an image it can decode.
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        if (lockAspectRatio) {
            // Takes the widest crop that fits at the requested ratio. For a 4000x3000 image at
            // 1:1: width = min(4000, 3000*1/1) = 3000, and height = 3000. For 3000x4000 at 16:9:
            // width = min(3000, 7111) = 3000, and height = 27000/16 = 1687 by integer division.
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectRatioX / aspectRatioY);
            int height = width * aspectRatioY / aspectRatioX;
            // The offsets centre the crop. In the 4000x3000, 1:1 case, x = (4000-3000)/2 = 500 and
            // y = 0.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        // The image is only ever shrunk. An image already inside both limits keeps its size.
        if (setBitmapMaxWidthHeight && (bitmap.getWidth() > bitmapMaxWidth || bitmap.getHeight() > bitmapMaxHeight)) {
            // The smaller factor keeps both sides within their limits without distorting the
            // image. A 3000x3000 image with 1000 x 1000 limits gets 1000/3000 on both axes, and
            // each side rounds to 1000.
            float scale = Math.min((float) bitmapMaxWidth / bitmap.getWidth(), (float) bitmapMaxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        // A timestamp name gives each result its own file in the cache, which is also where camera
        // captures go.
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. The output stream closes when the block ends, before the Uri is
            // returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
