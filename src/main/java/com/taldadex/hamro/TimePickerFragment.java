package com.taldadex.hamro;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Asks for an hour and minute and hands them to the target fragment as EVENT_TIME ("HH:mm"), with
 * result code 2 and the target's request code.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static TimePickerFragment newInstance() {
        return new TimePickerFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Intent intent = new Intent();
        // Latin digits whatever the locale, as the server reads the time as HH:mm.
        intent.putExtra("EVENT_TIME", String.format(Locale.ENGLISH, "%02d:%02d", hourOfDay, minute));
        getTargetFragment().onActivityResult(getTargetRequestCode(), 2, intent);
    }
}
