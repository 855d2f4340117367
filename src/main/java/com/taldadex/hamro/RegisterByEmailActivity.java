/*
 * Sets the layout for registering by email; no input handling or navigation is attached here.
 */
package com.taldadex.hamro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterByEmailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register_by_email);

    }


}
