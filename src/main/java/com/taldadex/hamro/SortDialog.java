/*
 * Activity used as a sort picker: the user chooses one of four radio options, and SortEvent
 * returns a matching key in the SORT extra of the result. SortEvent and CancelSort both finish
 * with result code 2; cancel sends no SORT extra.
 */
package com.taldadex.hamro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

public class SortDialog extends AppCompatActivity {

    public static final String TAG = "sort_dialog";
    RadioGroup rdgSortEvents;
    RadioButton rdSortByDate, rdSortByPlace, rdSortByNumberOfAttendees, rdSortByNearPlaces;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sort);
        rdgSortEvents = findViewById(R.id.rdgSortEvents);
        rdSortByDate = findViewById(R.id.rdSortByDate);
        rdSortByPlace = findViewById(R.id.rdSortByPlace);
        rdSortByNumberOfAttendees = findViewById(R.id.rdSortByNumberOfAttendees);
        rdSortByNearPlaces = findViewById(R.id.rdSortByNearPlaces);
        if (!new CommonActivity(getBaseContext()).hasInternetAccess())
            {
                // Each check builds its own CommonActivity, and here the radio group is passed to
                // checkInternetConnection instead of the activity.
                new CommonActivity(getBaseContext()).checkInternetConnection(rdgSortEvents);
            }

    }


    public void SortEvent(View view)
        {
            // Stays empty when no option is checked, so an empty SORT value is returned.
            String sort = "";
            switch (rdgSortEvents.getCheckedRadioButtonId())
                {
                    case R.id.rdSortByDate:

                        sort = "DATE";
                        break;
                    case R.id.rdSortByPlace:
                        sort = "PLACE";
                        break;
                    case R.id.rdSortByNumberOfAttendees:
                        sort = "ATTENDEE";
                        break;
                    case R.id.rdSortByNearPlaces:
                        sort = "NEAR";
                        break;

                }
            Intent result = new Intent();
            result.putExtra("SORT", sort);
            // Result code 2 is used for both confirm and cancel, so the caller must look at the
            // SORT extra to tell them apart.
            setResult(2, result);
            this.finish();
        }


    public void CancelSort(View view)
        {
            Intent result = new Intent();
            setResult(2, result);
            this.finish();

        }
}
