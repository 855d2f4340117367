/*
 * A form screen for creating a new event or editing an existing one. onCreate binds the fields; in
 * edit mode, marked by an EVENT_ID plus EDIT_MODE extra, it loads the event and fills every field
 * from it. The date and time pickers write text into the fields, and the date picker also writes
 * fromDate and toDate. The map dialog's result fills the location text and the location value.
 * CreateEvent validates the form, sends it through EventServices, and on success opens the event's
 * details. Back, the up arrow and cancel return to the details screen in edit mode or to the
 * dashboard otherwise.
 */
package com.taldadex.hamro;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.services.EventServices;
import com.taldadex.hamro.services.UserServices;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateAnEventActivity extends AppCompatActivity {

    /**
     * Holds EditEvent's result in edit mode; null there means the edit was not saved.
     */
    String Id;
    /**
     * From the EVENT_ID extra in edit mode, or the id CreateEvent returns for a new event.
     */
    String eventId;
    TextView txtEventStartDate;
    TextView txtEventStartTime;
    CheckBox chkRepeatEvent;
    EditText txtRepeatEventTimes;
    Spinner drpEventRepeatFrequency;
    EditText txtEventAttendeeLimitedTo;
    CheckBox ckhEventIsPrivate;
    EditText txtEventName;
    EditText txtEventDesc;
    TextView txtEventLocation;
    Button btnCreateEvent;
    ImageButton btnShowMap;
    /**
     * The location value sent to the services: the map dialog's "location" extra, or the loaded
     * event's location text in edit mode.
     */
    String location;
    Event event ;
    /**
     * Only together with a non-null eventId does it switch the screen to editing.
     */
    Boolean editMode;
    TextView txtEventEndDate;
    TextView txtEventEndTime;
    /**
     * Built in onCreate from the base context, so Snackbars it shows from a view rely on that
     * view's own window.
     */
    CommonActivity ca;
    /**
     * Set to this activity's FragmentManager in each onCreate, replacing any earlier value.
     */
    public  static  FragmentManager fm;
    /**
     * Start at the current moment, so the order check in CreateEvent has values even before a date
     * is picked.
     */
    Date fromDate;
    Date toDate;
    PersianDatePickerDialog pPicker ;
    TimePickerDialog timePicker;
    DatePickerDialog picker;
    LinearLayout sepEventTitle;
    LinearLayout sepWhere;
    LinearLayout sepWhen;
    LinearLayout sepOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_create_event);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.show();
        ca = new CommonActivity(getBaseContext());
        fm = getSupportFragmentManager();
        txtEventName = ((TextInputLayout) findViewById(R.id.txtEventName)).getEditText();
        chkRepeatEvent = findViewById(R.id.chkRepeatEvent);
        txtRepeatEventTimes = findViewById(R.id.txtRepeatEventTimes);
        drpEventRepeatFrequency = findViewById(R.id.drpEventRepeatFrequency);
        txtEventAttendeeLimitedTo = findViewById(R.id.txtEventAttendeeLimitedTo);
        ckhEventIsPrivate = findViewById(R.id.ckhEventIsPrivate);
        txtEventDesc = ((TextInputLayout) findViewById(R.id.txtEventDesc)).getEditText();
        txtEventLocation = ((TextInputLayout) findViewById(R.id.txtEventLocation)).getEditText();
        txtEventStartDate = ((TextInputLayout) findViewById(R.id.txtEventDate)).getEditText();
        txtEventStartTime = ((TextInputLayout) findViewById(R.id.txtEventTime)).getEditText();
        txtEventEndDate = findViewById(R.id.txtEventEndDate);
        txtEventEndTime = findViewById(R.id.txtEventEndTime);
        btnCreateEvent = findViewById(R.id.btnCreateEvent);
        eventId = getIntent().getStringExtra("EVENT_ID");
        editMode = getIntent().getBooleanExtra("EDIT_MODE", false);
        fromDate = new Date();
        toDate = new Date();
        // Only a warning: the screen still loads, and in edit mode the event fetch runs
        // regardless.
        if (!ca.hasInternetAccess()) ca.checkInternetConnection(CreateAnEventActivity.this);
        if (eventId != null && editMode) {
            event = new UserServices().getEventDetails(eventId, ca.getUserId_2(), ca);
            txtEventName.setText(event.getEventName());
            fromDate = event.getEventStartDate();
            // An event without an end date ends on its start date.
            toDate = event.getEventEndDate() == null ? new Date(fromDate.getTime()) : event.getEventEndDate();

            // Persian dates are shown for any language code containing "fa"; other locales get
            // dd/MM/yyyy.
            if (Locale.getDefault().getLanguage().toLowerCase().contains("fa")) {
                PersianCalendar persianCalendar = new PersianCalendar();
                persianCalendar.setTime(event.getEventStartDate()); //fromDate
                txtEventStartDate.setText(event.getEventStartDate() == null ? null : persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay());
                PersianCalendar persianCalendar2 = new PersianCalendar();
                persianCalendar2.setTime(toDate);
                txtEventEndDate.setText(event.getEventEndDate() == null ? null : persianCalendar2.getPersianYear() + "/" + persianCalendar2.getPersianMonth() + "/" + persianCalendar2.getPersianDay());
            } else {
                txtEventStartDate.setText(event.getEventStartDate() == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(event.getEventStartDate()));
                txtEventEndDate.setText(event.getEventEndDate() == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(event.getEventEndDate()));
            }
            // Times are stored as text, with the string "null" for none; the first 5 characters
            // keep HH:mm, so "14:30:00" shows "14:30".
            txtEventStartTime.setText(event.getEventStartTime().equals("null") ? null : event.getEventStartTime().substring(0, 5));
            txtEventEndTime.setText(event.getEventEndTime().equals("null") ? null : event.getEventEndTime().substring(0, 5));
            chkRepeatEvent.setChecked(Boolean.parseBoolean(event.getRepeatable()));
            txtRepeatEventTimes.setText(String.valueOf(event.getTimes()));
            // Frequency is the spinner position itself, matching getSelectedItemPosition when the
            // form is sent.
            drpEventRepeatFrequency.setSelection(event.getFrequency());
            txtEventAttendeeLimitedTo.setText(String.valueOf(event.getLimitAttendee()));
            // Stored as the text "true" or "false", as the box's state is sent.
            ckhEventIsPrivate.setChecked(Boolean.parseBoolean(event.getIsPrivate()));
            txtEventDesc.setText(event.getEventDesc());
            // Same "name", newline, "address_compact" layout that onActivityResult writes after a
            // map pick.
            txtEventLocation.setText(event.getLocation().get("name") + "\n" + event.getLocation().get("address_compact"));
            btnCreateEvent.setText(getString(R.string.edit_event));
            location = event.getLocation().toString();
        }

    }

    /**
     * Shared by the date fields; it writes the chosen date into the tapped TextView, and into
     * fromDate for the start date field or toDate for the end date field. Gregorian text is
     * day/month/year without padding, and the month is shifted by one because DatePicker months
     * start at 0, so monthOfYear 2 shows 3. The Persian picker is limited to years 1400–1420 and
     * opens at 1400/1/1.
     */
    public void PickDate(View v) {
        // c starts at today and is then set to the chosen date, so the Date saved in fromDate or
        // toDate keeps the hour and minute at which the picker opened; only its date part is sent
        // later.
        Calendar c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);
        TextView dt = (TextView) v;
        if (!Locale.getDefault().getLanguage().toLowerCase().contains("fa")) {
            // date picker dialog
            picker = new DatePickerDialog(CreateAnEventActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    dt.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    c.set(year, monthOfYear, dayOfMonth);
                    // The field is matched by reference, so any other view passed here sets
                    // toDate.
                    if (dt == txtEventStartDate) fromDate = c.getTime(); else toDate = c.getTime();
                }
            }, mYear, mMonth, mDay);
            picker.show();
        } else {

            PersianCalendar initDate = new PersianCalendar();
            initDate.setPersianDate(1400, 1, 1);

            pPicker = new PersianDatePickerDialog(CreateAnEventActivity.this)
                    .setPositiveButtonString("انتخاب")
                    .setNegativeButton(("انصراف"))
                    .setTodayButton("امروز")
                    .setTodayButtonVisible(true)
                    .setMinYear(1400)
                    .setMaxYear(1420)
                    .setInitDate(initDate)
                    .setActionTextColor(Color.GRAY)
                    .setTypeFace(null)
                    .setTitleType(2)
                    .setShowInBottomSheet(true)
                    .setListener(new Listener() {
                        @Override
                        public void onDateSelected(PersianCalendar persianCalendar) {
                            dt.setText(persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay());
                            if (dt == txtEventStartDate) fromDate = persianCalendar.getTime(); else toDate = persianCalendar.getTime();
                        }

                        // Dismissing without a choice leaves both the field and the stored date
                        // unchanged.
                        @Override
                        public void onDismissed() {

                        }
                    });
            pPicker.show();
        }
    }

    public void PickTime(View v) {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        // Opens at the current time in 24-hour mode; the text is not zero-padded, so 09:05 shows
        // as "9:5" and is sent that way.
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        TextView dt = (TextView) v;

        timePicker = new TimePickerDialog(CreateAnEventActivity.this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        dt.setText(sHour + ":" + sMinute);
                    }
                }, mHour, mMinute, true);
        // Launch Time Picker Dialog
        timePicker.show();
    }

    public void CreateEvent(View view) {
        // Shows the warning but does not stop; the checks and the service call below still run.
        if (!ca.hasInternetAccess()) ca.checkInternetConnection(CreateAnEventActivity.this);
        // Digits, spaces and the listed punctuation are stripped, and at least 3 characters must
        // remain. For example, "12 ab" leaves "ab" (2) and fails, while "Tea party" leaves
        // "Teaparty" (8) and passes; letters in any script count.
        if (TextUtils.isEmpty(txtEventName.getText()) || txtEventName.getText().toString().replaceAll("[\"{}\\|,./<>?;':1234567890-=!@#$%^&*()_+`~ ]*", "").length() < 3) {
            txtEventName.setError(getString(R.string.field_is_required));
            return;
        }
        if (TextUtils.isEmpty(txtEventLocation.getText())) {
            txtEventLocation.setError(getString(R.string.field_is_required));
            return;
        }
        if (TextUtils.isEmpty(txtEventStartDate.getText())) {
            txtEventStartDate.setError(getString(R.string.field_is_required));
            return;
        }
        if (TextUtils.isEmpty(txtEventEndDate.getText())) {
            txtEventEndDate.setError(getString(R.string.field_is_required));
            return;
        }

        // Checked after both date fields are known to have text. Equal moments pass, so an event
        // may start and end at the same time.
        if (fromDate.after(toDate)) {
            txtEventStartDate.setError(getString(R.string.start_date_greater_end_date));
            return;
        }

        // An empty repeat count or attendee limit is sent as 0.
        Integer repeatEventTime = 0;
        Integer attendeeLimit = 0;
        if (!TextUtils.isEmpty(txtRepeatEventTimes.getText().toString())) repeatEventTime = Integer.valueOf(txtRepeatEventTimes.getText().toString());
        if (!TextUtils.isEmpty(txtEventAttendeeLimitedTo.getText().toString())) attendeeLimit = Integer.valueOf(txtEventAttendeeLimitedTo.getText().toString());
        EventServices services = new EventServices();
        // Both branches send dates as dd/MM/yyyy in ASCII digits, whatever calendar is shown. In
        // edit mode the result goes to Id and eventId is already set; in create mode the result
        // is the new eventId.
        if (eventId != null && editMode) {
            Id = services.EditEvent(eventId, txtEventName.getText().toString(), location,
                    txtEventDesc.getText().toString(),
                    new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(fromDate),
                    new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(toDate),
                    txtEventStartTime.getText().toString(),
                    txtEventEndTime.getText().toString(),
                    String.valueOf(chkRepeatEvent.isChecked()),
                    repeatEventTime,
                    drpEventRepeatFrequency.getSelectedItemPosition(),
                    attendeeLimit,
                    String.valueOf(ckhEventIsPrivate.isChecked()),
                    ca);
        } else {
            eventId = services.CreateEvent(ca.getUserId_2(), txtEventName.getText().toString(), location,
                    txtEventDesc.getText().toString(),
                    new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(fromDate),
                    new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(toDate),
                    txtEventStartTime.getText().toString(),
                    txtEventEndTime.getText().toString(),
                    String.valueOf(chkRepeatEvent.isChecked()),
                    repeatEventTime,
                    drpEventRepeatFrequency.getSelectedItemPosition(),
                    attendeeLimit,
                    String.valueOf(ckhEventIsPrivate.isChecked()),
                    ca);
        }
        // Finishing means Back from the details screen does not return to this form. A create or
        // edit the service did not save keeps the form, with a message.
        if (eventId != null && (Id != null || !editMode)) {
            Intent toViewEvent = new Intent(CreateAnEventActivity.this, ViewEventsDetailsActivity.class);
            toViewEvent.putExtra("EVENT_ID", eventId);
            CreateAnEventActivity.this.startActivity(toViewEvent);
            finish();
        } else {
            // Anchored on the name field; the form and its values stay as they are.
            ca.showMessage(txtEventName, getString(R.string.create_event_not_saved));
        }
    }

    public void ShowMapForEvent(View view) {
        Intent i = new Intent ( this,MapDialog.class);
        // Request code 1 is the one onActivityResult checks for the map's answer.
        startActivityForResult(i,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String ShortAdd = "";
        String cityName = "";
        // MapDialog answers with result code 2; any other result, such as a cancel, keeps the
        // previous location.
        if (resultCode == 2 && requestCode == 1) {
            ShortAdd = data.getStringExtra("address_compact");
            cityName = data.getStringExtra("name");
            location = data.getStringExtra("location");
            txtEventLocation.setText(cityName+"\n"+ShortAdd);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the next screen is then started explicitly.
        super.onBackPressed();
        Intent intent;
        if(editMode){
            // Edit mode returns to the edited event's details; create mode returns to the
            // dashboard.
            getIntent().getExtras().clear();
            intent = new Intent(CreateAnEventActivity.this, ViewEventsDetailsActivity.class);
            intent.putExtra("EVENT_ID", eventId);
        }else{
            intent = new Intent(CreateAnEventActivity.this, DashboardActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Routes like onBackPressed, without calling super, so a button can cancel with the same
     * result as Back.
     */
    public void CancelEditCreate(View view) {
        Intent intent;
        if(editMode){
            getIntent().getExtras().clear();
            intent = new Intent(CreateAnEventActivity.this, ViewEventsDetailsActivity.class);
            intent.putExtra("EVENT_ID", eventId);
        }else{
            intent = new Intent(CreateAnEventActivity.this, DashboardActivity.class);
        }
        startActivity(intent);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives here and takes the same route as Back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
