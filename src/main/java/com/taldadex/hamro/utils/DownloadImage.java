/*
 * Loads the image at the first URL on a background thread and shows it in the view on the main
 * thread. A failed download or decode leaves the view unchanged.
 */
package com.taldadex.hamro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL and shows it in the view as a bitmap.
 */
public class DownloadImage extends AsyncTask<String, Void, Bitmap> {
    ImageView imageView;

    public DownloadImage(ImageView imageView, Context context) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is read. With no URLs, the resulting ArrayIndexOutOfBoundsException is
        // thrown inside the try, so it is logged and null is returned.
        try (InputStream in = new URL(urls[0]).openStream()) {
            // decodeStream returns null for data it cannot decode, which onPostExecute treats like
            // a failed download.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("DownloadImage", "Error: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // On null, the view keeps whatever image it already had.
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
    }
}
