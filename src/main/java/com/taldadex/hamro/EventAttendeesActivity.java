/*
 * Builds EventAttendeesFragment from the launching intent's extras plus the signed-in user's id
 * and adds it to main_content.
 */
package com.taldadex.hamro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the attendee list of one event. The event texts come as extras from ViewEventsDetailsActivity.
 */
public class EventAttendeesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_attendees);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second one.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // LOCATION, EVENT_DATE, EVENT_TIME and EVENT_ATTENDEE are read as CharSequence and
            // turned into strings, so each must be present in the intent.
            EventAttendeesFragment fragment = EventAttendeesFragment.newInstance(
                    new CommonActivity(this).getUserId_2(),
                    extras.getString("EVENT_ID"),
                    extras.getString("EVENT_NAME"),
                    extras.getCharSequence("LOCATION").toString(),
                    extras.getCharSequence("EVENT_DATE").toString(),
                    extras.getCharSequence("EVENT_TIME").toString(),
                    extras.getCharSequence("EVENT_ATTENDEE").toString(),
                    extras.getString("EVENT_AVATAR"));
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commit();
        }
    }
}
