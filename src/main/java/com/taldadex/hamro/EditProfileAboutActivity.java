/*
 * Inflates the edit-profile-about layout and adds no behaviour of its own.
 */
package com.taldadex.hamro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class EditProfileAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_about);
    }
}
