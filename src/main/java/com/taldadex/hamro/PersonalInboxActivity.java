package com.taldadex.hamro;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the conversation of ROOM_ID with USER_ID on the dashboard. The extras may come as String or
 * CharSequence.
 */
public class PersonalInboxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("FRAGMENT", "ChatFragment");
        intent.putExtra("ROOM_ID", String.valueOf(getIntent().getExtras().get("ROOM_ID")));
        intent.putExtra("USER2_ID", String.valueOf(getIntent().getExtras().get("USER_ID")));
        startActivity(intent);
        finish();
    }
}
