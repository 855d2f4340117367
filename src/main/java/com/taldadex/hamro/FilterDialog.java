/*
 * Sets an activity result from two friend-filter checkboxes and closes, or closes with the cancel
 * code.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user pick the friend filters and returns them to the caller: result code 2 with the
 * choices, or 3 when cancelled.
 */
public class FilterDialog extends AppCompatActivity {

    CheckBox chkFilterCreatedByMyFriends, chkFilterMyFriendsAreIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter);
        chkFilterCreatedByMyFriends = findViewById(R.id.chkFilterCreatedByMyFriends);
        chkFilterMyFriendsAreIn = findViewById(R.id.chkFilterMyFriendsAreIn);
    }

    public void FilterEvent(View view) {
        // Number of ticked boxes, from 0 to 2; ticking only the first gives 1, ticking both gives
        // 2.
        Integer filterCount = 0;
        if (chkFilterCreatedByMyFriends.isChecked())
            filterCount = filterCount + 1;
        if (chkFilterMyFriendsAreIn.isChecked())
            filterCount = filterCount + 1;
        Intent result = new Intent();
        result.putExtra("CREATED_BY_MY_FRIENDS", chkFilterCreatedByMyFriends.isChecked());
        result.putExtra("MY_FRIENDS_ARE_IN", chkFilterMyFriendsAreIn.isChecked());
        result.putExtra("FILTERS", filterCount);
        setResult(2, result);
        this.finish();
    }

    public void CancelFilter(View view) {
        setResult(3, new Intent());
        this.finish();
    }
}
