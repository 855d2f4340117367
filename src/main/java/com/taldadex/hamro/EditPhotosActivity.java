/*
 * Shows the photo-editing screen and, on a fresh start only, places an EditPhotosFragment in the
 * container.
 */
package com.taldadex.hamro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.taldadex.hamro.ui.main.EditPhotosFragment;

public class EditPhotosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photos_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, EditPhotosFragment.newInstance())
                    .commitNow();
        }
    }
}
