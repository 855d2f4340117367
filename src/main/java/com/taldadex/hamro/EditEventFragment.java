/*
 * Loads an existing event and lets the user edit it in a form, then sends the changes and opens
 * the event's details screen. onCreate reads the user and event ids from the arguments.
 * onCreateView binds the views and creates the CommonActivity helper. onViewCreated fetches the
 * event and fills the form, so it depends on both earlier steps. Location, image and time come
 * back from other screens through onActivityResult, while dates come from a Persian or a Gregorian
 * picker chosen by locale. All of these write shared fields (fromDate, toDate, location, uri,
 * imageName, imgSrc), which CreateEvent validates and sends to EventServices on a worker thread.
 */
package com.taldadex.hamro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.services.EventServices;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Form state lives in fields that are shared by view setup, the pickers, activity results and the
 * submit thread.
 */
public class EditEventFragment extends BaseFragment {
    com.google.android.material.textfield.TextInputLayout txtEventName;
    CheckBox ckhEventIsPrivate, chkRepeatEvent;
    EditText txtEventAttendeeLimitedTo, txtRepeatEventTimes;
    Spinner drpEventRepeatFrequency;
    /**
     * location holds the location as JSON text, taken from the loaded event or from the map
     * result. imgSrc starts empty, so the image check in CreateEvent passes only after an existing
     * avatar is found or a new image is picked.
     */
    String location, imageName, imageCaption, eventId, imgSrc = "", userId;
    com.google.android.material.imageview.ShapeableImageView imgEventImage;
    ImageView imgAddImage, imgEventDetails, arrowUID;
    TextView txtEventEndDate, txtEventEndTime, txtClickToAdd;
    CircularProgressIndicator progressEditEvent;
    Event event;
    /**
     * Set only by a photo result (request 113). When it is set together with imageName, the photo
     * is uploaded after the text edit.
     */
    Uri uri;
    DatePickerDialog picker;
    Boolean editMode;
    Toolbar toolbar;
    TimePickerDialog timePicker;
    /**
     * Holds the result of EditEvent. It is written on the worker thread and read in the UI
     * callback, where a null value means the edit was not saved.
     */
    String Id;
    com.google.android.material.textfield.TextInputLayout txtEventDesc, txtEventLocation, txtEventDate, txtEventTime;
    ImageButton btnShowMap;
    Button btnCreateEvent;
    /**
     * The start and end of the event. The Persian picker changes them in place with setTime, and
     * the Gregorian picker replaces them with new Date objects.
     */
    Date fromDate, toDate;
    /**
     * Created in onCreateView. The connection checks, the messages and fragment navigation all go
     * through it, so it must exist before CreateEvent or onViewCreated runs.
     */
    CommonActivity ca;
    PersianDatePickerDialog pPicker;
    MaterialCardView uid;
    ConstraintLayout layAddImage;

    /**
     * The parity of this counter drives the description toggle: when it is even, the next click
     * shows the description, and when it is odd, the next click hides it.
     */
    int click = 0;

    public EditEventFragment() {
    }

    /**
     * The user id and event id are stored under USER_ID and EVENT_ID.
     */
    public static EditEventFragment newInstance(String userId, String eventId) {
        // onCreate reads both keys back, and onCreateView reads EVENT_ID again.
        EditEventFragment fragment = new EditEventFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        args.putString("EVENT_ID", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // userId is read only here; onViewCreated passes it to getEventDetails.
            userId = getArguments().getString("USER_ID");
            eventId = getArguments().getString("EVENT_ID");

        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_create) {
            CreateEvent(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Validate the form and submit the edited event.
     *
     * @param view
     */
    public void CreateEvent(View view) {
        try {
            // ca is asked to handle the connection only when hasInternetAccess reports none.
            if (!ca.hasInternetAccess())
                ca.checkInternetConnection(mActivity);
        // Old errors are cleared first. Each check below returns on the first failure, so at most
        // one field shows an error after a submit.
        txtEventTime.setError(null);
        txtEventName.setError(null);
        txtEventLocation.setError(null);
        txtEventDate.setError(null);
        // An image is required: either a URI newly picked in this session or the avatar path of
        // the loaded event. The empty branch simply lets validation continue.
        if ((uri != null && !TextUtils.isEmpty(uri.toString())) || (!imgSrc.isEmpty())) {

        } else {
            Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), getContext().getString(R.string.avatar_is_required), Snackbar.LENGTH_LONG)
                    .setActionTextColor(getContext().getResources().getColor(R.color.primaryColor))
                    .setAction(getContext().getString(R.string.select_picture), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getContext(), com.taldadex.hamro.AddPhotoToProfileActivity.class);
                            // Uses request code 113, which onActivityResult handles the same way
                            // as the other image entry points.
                            startActivityForResult(i, 113);
                        }
                    });
            snackbar.show();
            return;
        }
        // Does the title have at least 7 characters that are not symbols or digits?
        if (TextUtils.isEmpty(txtEventName.getEditText().getText()) || txtEventName.getEditText().getText().toString().replaceAll("[\"{}\\|,./<>?;':1234567890-=!@#$%^&*()_+`~ ]*", "").length() < 7) {
            // The letters left after symbols, digits and spaces are removed must number at least
            // 7. For example, "Party 2024!" becomes "Party", which has 5 letters and fails, while
            // "Birthday party" becomes "Birthdayparty", which has 13 and passes.
            txtEventName.setError(getString(R.string.field_more_than));
            return;
        }
        if (TextUtils.isEmpty(txtEventLocation.getEditText().getText())) {
            txtEventLocation.setError(getString(R.string.field_is_required));
            return;
        }
        if (TextUtils.isEmpty(txtEventDate.getEditText().getText())) {
            txtEventDate.setError(getString(R.string.field_is_required));
            return;
        }

        Date now = DateUtils.getNow();
        // 2592000000 ms is 30 × 24 × 3600 × 1000, which is 30 days. A start date 31 days ahead
        // gives a diff of 2,678,400,000 and is rejected. A past start date gives a negative diff
        // and passes this check.
        long diff = fromDate.getTime() - now.getTime();
        if (diff > 2592000000L) {
            txtEventDate.setError(getString(R.string.start_date_greater_one_month));
            return;
        }

        if (TextUtils.isEmpty(txtEventTime.getEditText().getText())) {
            txtEventTime.setError(getString(R.string.field_is_required));
            return;
        }

        // The indicator is hidden again on the UI-thread callback once the request has ended.
        progressEditEvent.setVisibility(View.VISIBLE);
        progressEditEvent.show();

            // Empty fields are sent as 0. Text that is not a number makes Integer.valueOf throw
            // NumberFormatException, which the outer catch logs, and no request is sent.
            Integer repeatTimes = 0, attendeeLimit = 0;
            if (!TextUtils.isEmpty(txtRepeatEventTimes.getText().toString()))
                repeatTimes = Integer.valueOf(txtRepeatEventTimes.getText().toString());
            if (!TextUtils.isEmpty(txtEventAttendeeLimitedTo.getText().toString()))
                attendeeLimit = Integer.valueOf(txtEventAttendeeLimitedTo.getText().toString());
            EventServices ev = new EventServices();
            // These are copied into separate locals because the anonymous Runnable can only
            // capture effectively final variables.
            Integer finalRpt = repeatTimes;
            Integer finalLimit = attendeeLimit;
            // The service calls run on a separate thread so that the network work stays off the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Dates are sent as dd/MM/yyyy in ASCII digits. The same time text goes as
                        // both the start and end time, and 0 is passed in the slot after the
                        // repeat count.
                        Id = ev.EditEvent(eventId, txtEventName.getEditText().getText().toString(), location, txtEventDesc.getEditText().getText().toString(),
                                new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(fromDate), new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(toDate), txtEventTime.getEditText().getText().toString(), txtEventTime.getEditText().getText().toString(), String.valueOf(chkRepeatEvent.isChecked()),
                                finalRpt,
                                0, finalLimit, String.valueOf(ckhEventIsPrivate.isChecked()), ca);
                        // The photo is uploaded only when an image was picked in this session. It
                        // runs after EditEvent on the same thread, so the text changes are sent
                        // first.
                        if (eventId != null & uri != null & imageName != null) {
                            new EventServices().changePhoto(eventId, imageCaption, imageName, uri, getContext(), ca);
                        }
                    } catch (Exception ex) {
                        // A failure in either service call ends here and is only logged. The UI
                        // callback below runs afterwards either way.
                        ex.printStackTrace();
                    }
                    // This is posted back to the UI thread even when EditEvent threw. The details
                    // open only when the service returned the saved Id; otherwise the form stays
                    // with a message.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressEditEvent.hide();
                            if (eventId != null && Id != null) {
                                // Opens the details of the edited event under the tag
                                // "EDIT_EVENT".
                                ca.openFragment(getActivity(), ViewEventsDetailsFragment.newInstance(eventId), "EDIT_EVENT");
                            } else {
                                ca.showMessage(txtEventName, getString(R.string.create_event_not_saved));
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // onCreateView added SOFT_INPUT_STATE_VISIBLE. Resetting to ADJUST_RESIZE alone stops the
        // keyboard from being forced open on the next screen.
        super.onDestroyView();
        // Revert back to old soft policy
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated without attaching it to the container, because the fragment manager
        // attaches it.
        final View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_edit_event, container, false);
        ca = new CommonActivity(getContext());
        toolbar = view.findViewById(R.id.toolbarEditEvent);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        toolbar.setTitle(getString(R.string.edit_event));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation opens the details of the same event instead of popping the back
                // stack.
                ca.openFragment(getActivity(), ViewEventsDetailsFragment.newInstance(eventId), "VIEW_EVENT");
            }
        });
        toolbar.inflateMenu(R.menu.create_an_event);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        progressEditEvent = view.findViewById(R.id.progressEditEvent);
        // Hidden until CreateEvent passes validation.
        progressEditEvent.hide();
        txtEventName = view.findViewById(R.id.txtEventName);
        chkRepeatEvent = view.findViewById(R.id.chkRepeatEvent);
        txtRepeatEventTimes = view.findViewById(R.id.txtRepeatEventTimes);
        txtEventAttendeeLimitedTo = view.findViewById(R.id.txtEventAttendeeLimitedTo);
        ckhEventIsPrivate = view.findViewById(R.id.ckhEventIsPrivate);
        txtEventDesc = view.findViewById(R.id.txtEventDesc);
        txtEventLocation = view.findViewById(R.id.txtEventLocation);
        imgEventImage = view.findViewById(R.id.imgEventImage);
        txtClickToAdd = view.findViewById(R.id.txtClickToAdd);
        // Tapping the location layout opens the map. onViewCreated also wires its inner edit text
        // to do the same.
        txtEventLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowMapForEvent(null);
            }
        });
        txtEventDate = view.findViewById(R.id.txtEventDate);
        txtEventDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(v);
            }
        });
        txtEventTime = view.findViewById(R.id.txtEventTime);
        txtEventTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(v);
            }
        });
        layAddImage = view.findViewById(R.id.layAddImage);

        // getArguments() is assumed to be non-null here, unlike in onCreate, which checks it.
        eventId = getArguments().getString("EVENT_ID");
        editMode = getArguments().getBoolean("EDIT_MODE", false);
        // The layout and the add-image icon (below) both launch the same photo screen with request
        // code 113.
        layAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), com.taldadex.hamro.AddPhotoToProfileActivity.class);
                startActivityForResult(i, 113);
            }
        });

        imgAddImage = view.findViewById(R.id.imgAddImage);
        imgAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), com.taldadex.hamro.AddPhotoToProfileActivity.class);
                startActivityForResult(i, 113);
            }
        });
        btnCreateEvent = view.findViewById(R.id.btnEditEvent);
        // Placeholder dates. onViewCreated replaces them with the loaded event's dates.
        fromDate = new Date();
        toDate = new Date();
        if (!ca.hasInternetAccess())
            ca.checkInternetConnection(mActivity);
        // Makes the window resize around the keyboard and shows the keyboard when the screen
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        uid = view.findViewById(R.id.uid);
        arrowUID = view.findViewById(R.id.arrowUID);

        uid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animates the card's layout change when the description below appears or
                // disappears.
                TransitionManager.beginDelayedTransition(uid);
                if (click % 2 == 0) {
                    // Show the description
                    txtEventDesc.animate()
                            .alpha(1.0f)
                            .setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // When showing, the view becomes VISIBLE only after its fade
                                    // to full alpha ends.
                                    txtEventDesc.setVisibility(View.VISIBLE);
                                    super.onAnimationEnd(animation);
                                }
                            });

                    arrowUID.setImageResource(R.drawable.arrow_drop_up);
                } else {
                    // Hide the description
                    txtEventDesc.animate()
                            .alpha(0.0f)
                            .setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // When hiding, the view becomes GONE only after the fade-out,
                                    // so the fade can still be seen.
                                    txtEventDesc.setVisibility(View.GONE);
                                    super.onAnimationEnd(animation);
                                }
                            });

                    arrowUID.setImageResource(R.drawable.arrow_left);
                }
                // After one click the count is 1, which is odd, so the next click takes the hide
                // branch.
                click++;
            }
        });
        return view;
    }

    public void ShowMapForEvent(View view) {
        Intent intent = new Intent(mActivity, com.taldadex.hamro.MapDialog.class);
        // The map screen's result arrives in onActivityResult with request code 111 and carries
        // name, address_compact and location extras.
        startActivityForResult(intent, 111);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        UserServices userServices = new UserServices();
        // The event is fetched synchronously on the UI thread. Every field below is filled from
        // the Event it returns.
        event = userServices.getEventDetails(eventId, userId, ca);
        txtEventName.getEditText().setText(event.getEventName());
        // fromDate becomes the event's own Date object.
        fromDate = event.getEventStartDate();
        // An event without an end date ends on its start date.
        toDate = event.getEventEndDate() == null ? new Date(fromDate.getTime()) : event.getEventEndDate();

        // A Persian date is shown when the default language contains "fa". Otherwise the start
        // date is shown as dd/MM/yyyy.
        if (Locale.getDefault().getLanguage().toLowerCase().contains("fa")) {
            PersianCalendar fPc = new PersianCalendar();
            fPc.setTime(event.getEventStartDate());
            PersianCalendar tPc = new PersianCalendar();
            tPc.setTime(toDate);
            // When start equals end, a single date is shown. Otherwise a range is shown.
            if (fromDate.equals(toDate)) {
                txtEventDate.getEditText().setText(fPc.getPersianWeekDayName() + " " + fPc.getPersianDay() + " " + fPc.getPersianMonthName() + " " + fPc.getPersianYear());
            } else {
                if (toDate.before(fromDate)) {
                    // Check if start happens after end
                    txtEventDate.getEditText().setError(getString(R.string.start_date_greater_end_date));
                }
                // The year is left out when both dates fall in the current Persian year. It is
                // shown once at the end when both share another year. It appears on both sides
                // when the years differ.
                if (fPc.getPersianYear() == tPc.getPersianYear() && fPc.getPersianYear() == (new PersianCalendar().getPersianYear())) {
                    // Same Year
                    txtEventDate.getEditText().setText(fPc.getPersianWeekDayName() + " " + fPc.getPersianDay() + " " + fPc.getPersianMonthName() + " - " + tPc.getPersianWeekDayName() + " " + tPc.getPersianDay() + " " + tPc.getPersianMonthName());
                } else if (fPc.getPersianYear() == tPc.getPersianYear() && fPc.getPersianYear() != (new PersianCalendar().getPersianYear())) {
                    txtEventDate.getEditText().setText(fPc.getPersianWeekDayName() + " " + fPc.getPersianDay() + " " + fPc.getPersianMonthName() + " - " + tPc.getPersianWeekDayName() + " " + tPc.getPersianDay() + " " + tPc.getPersianMonthName() + " " + tPc.getPersianYear());
                } else if (fPc.getPersianYear() != tPc.getPersianYear()) {
                    txtEventDate.getEditText().setText(fPc.getPersianWeekDayName() + " " + fPc.getPersianDay() + " " + fPc.getPersianMonthName() + " " + fPc.getPersianYear() + " - " + tPc.getPersianWeekDayName() + " " + tPc.getPersianDay() + " " + tPc.getPersianMonthName() + " " + tPc.getPersianYear());
                }
            }

        } else {
            // This formatter uses the default locale, so its digits follow that locale.
            txtEventDate.getEditText().setText(event.getEventStartDate() == null ? null : new SimpleDateFormat("dd/MM/yyyy").format(event.getEventStartDate()));
        }
        // Both a click and gaining focus open the picker, so moving focus into the field also
        // opens it.
        txtEventDate.getEditText().setOnClickListener(view1 -> pickDate(view1));
        txtEventDate.getEditText().setOnFocusChangeListener(((view1, b) -> {
            if (b) {
                pickDate(view1);
            }
        }));
        // The end icon opens the picker only when a date is already shown. With empty text, it
        // shows an error instead.
        txtEventDate.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txtEventDate.getEditText().getText() == null || txtEventDate.getEditText().getText().length() <= 0) {
                    txtEventDate.setError(getString(R.string.select_event_start_date));
                } else {
                    pickDate(view);
                }

            }
        });
        // The start time is stored as text, and the literal "null" means no time. Otherwise the
        // first 5 characters are kept, so "18:30:00" shows as "18:30".
        txtEventTime.getEditText().setText(event.getEventStartTime().equals("null") ? null : event.getEventStartTime().substring(0, 5));
        txtEventTime.getEditText().setOnClickListener(view1 -> pickTime(view1));
        txtEventTime.getEditText().setOnFocusChangeListener(((view1, b) -> {
            if (b) {
                pickTime(view1);
            }
        }));
        // repeatable and isPrivate are strings, and parseBoolean checks the box only for "true" in
        // any letter case.
        chkRepeatEvent.setChecked(Boolean.parseBoolean(event.getRepeatable()));
        // The counts are shown as they are, including 0.
        txtRepeatEventTimes.setText(String.valueOf(event.getTimes()));
        txtEventAttendeeLimitedTo.setText(String.valueOf(event.getLimitAttendee()));
        ckhEventIsPrivate.setChecked(Boolean.parseBoolean(event.getIsPrivate()));
        txtEventDesc.getEditText().setText(event.getEventDesc());
        // With Jackson's path, a missing field gives empty text rather than null, so an absent
        // name or address leaves an empty side around the ", ".
        txtEventLocation.getEditText().setText(event.getLocation().path("name").asText() + ", " + event.getLocation().path("address_compact").asText());
        txtEventLocation.getEditText().setOnClickListener(view1 -> ShowMapForEvent(view1));
        txtEventLocation.getEditText().setOnFocusChangeListener((view1, b) -> {
            if (b) {
                ShowMapForEvent(view1);
            }
        });
        btnCreateEvent.setText(getString(R.string.edit_event));
        // The JSON text of the location is kept and sent unchanged unless the map returns a new
        // location.
        location = event.getLocation().toString();
        // An avatar value of "null" means the event has no image. In that case imgSrc stays empty,
        // and CreateEvent then asks for an image.
        if (event != null && event.getEventAvatar() != null && !"null".equals(event.getEventAvatar())) {
            imgSrc = "https://www.app-server.example/G/Ev/" + event.getEventId().toString() + "/" + event.getEventAvatar();
            // Glide loads the avatar into imgEventImage, and requestListener logs any failure.
            Glide.with(getContext())
                    .load("https://www.app-server.example/G/Ev/" + event.getEventId().toString() + "/" + event.getEventAvatar())
                    .listener(requestListener)
                    .error(R.drawable.ic_image_placeholder)
                    .error(Glide.with(imgEventImage).load(R.drawable.ic_image_placeholder))
                    .into(imgEventImage);
            imgEventImage.setVisibility(View.VISIBLE);
            imgEventImage.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.transparent));
            imgAddImage.setVisibility(View.GONE);
            txtClickToAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Both callbacks return false, so Glide goes on with its normal handling of the resource or
     * the error.
     */
    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            Log.d("ViewEventsDetailsActivity", "Glide: " + e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three requests treat result code 2 as the one that carries data. The map result
        // replaces the location JSON and shows the name and address on two lines.
        if (resultCode == 2 && requestCode == 111) {
            String addressCompact = data.getStringExtra("address_compact");
            String placeName = data.getStringExtra("name");
            location = data.getStringExtra("location");
            txtEventLocation.getEditText().setText(placeName + "\n" + addressCompact);
        } else if (resultCode == 2 && requestCode == 113) {
            try {
                if (data.getExtras() != null) {
                    if (data.getExtras().get("URI") != null) {
                        // The URI, NAME and CAPTION extras are kept so that CreateEvent can pass
                        // them to changePhoto after the edit.
                        uri = Uri.parse(data.getExtras().get("URI").toString());
                        imageName = data.getExtras().get("NAME").toString();
                        imageCaption = data.getExtras().get("CAPTION").toString();
                        // Opening the stream checks that the URI can be read. A
                        // FileNotFoundException skips the preview below and is caught.
                        getContext().getContentResolver().openInputStream(uri);
                        Glide.with(this)
                                .load(uri)
                                .centerInside()
                                .into(imgEventImage);
                        imgEventImage.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.transparent));
                        // The picked image is decoded into a bitmap and shown as the background of
                        // layAddImage, while imgEventImage is hidden.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                        BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                        imgEventImage.setVisibility(View.GONE);
                        layAddImage.setBackground(ob);
                        imgAddImage.setVisibility(View.GONE);
                        txtClickToAdd.setVisibility(View.GONE);
                    }
                }
            } catch (
                    FileNotFoundException e) {
                e.printStackTrace();
            } catch (
                    IOException e) {
                e.printStackTrace();
            }
        } else if (resultCode == 2 && requestCode == 114) {
            // The time comes from TimePickerFragment, which targets this fragment with request
            // code 114 and passes an EVENT_TIME extra.
            if (data.getExtras() != null) {
                if (data.getExtras().get("EVENT_TIME") != null)
                    txtEventTime.getEditText().setText(data.getExtras().getString("EVENT_TIME"));
            }
        }
    }

    public void pickDate(View v) {
        // Today's date is the starting point for the Gregorian picker.
        final Calendar calendar = Calendar.getInstance();
        int DAY = calendar.get(Calendar.DAY_OF_MONTH);
        int MONTH = calendar.get(Calendar.MONTH);
        int YEAR = calendar.get(Calendar.YEAR);
        // Every picked date is written into txtEventDate, whichever view opened the picker.
        TextInputLayout til = txtEventDate;

        if (Locale.getDefault().getLanguage().toLowerCase().contains("fa")) {
            PersianCalendar persianCalendar = new PersianCalendar();
            // The Persian picker allows only the current Persian year and the next one, opening on
            // today.
            int min = persianCalendar.getPersianYear();
            int max = persianCalendar.getPersianYear() + 1;
            persianCalendar.setPersianDate(persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
            pPicker = new PersianDatePickerDialog(getContext())
                    .setPositiveButtonString("انتخاب")
                    .setNegativeButton("انصراف")
                    .setTodayButton("امروز")
                    .setTodayButtonVisible(true)
                    .setMinYear(min)
                    .setMaxYear(max)
                    .setInitDate(persianCalendar)
                    .setCancelable(true)
                    .setActionTextColor(mActivity.getResources().getColor(R.color.primaryColor))
                    .setTitleColor(mActivity.getResources().getColor(R.color.primaryColor))
                    .setPickerBackgroundColor(Color.WHITE)
                    .setTypeFace(null)
                    .setTitleType(2)
                    .setShowInBottomSheet(true)
                    .setListener(new Listener() {
                        @Override
                        public void onDateSelected(PersianCalendar persianCalendar) {
                            Calendar dd = Calendar.getInstance();
                            dd.setTime(persianCalendar.getTime());
                            til.getEditText().setError(null);
                            // The class of v decides which date is set. A
                            // MaterialAutoCompleteTextView sets the start, and the end is set
                            // equal to it. Any other view sets only the end.
                            if (v.getClass().getSimpleName().equals("MaterialAutoCompleteTextView")) {
                                // Both dates are changed in place, which is why toDate must be a
                                // separate object from fromDate.
                                fromDate.setTime(dd.getTime().getTime());
                                til.getEditText().setText(persianCalendar.getPersianWeekDayName() + " " + persianCalendar.getPersianDay() + " " + persianCalendar.getPersianMonthName() + " " + persianCalendar.getPersianYear());
                                toDate.setTime(dd.getTime().getTime());
                                til.setError(null);
                                // A start more than 30 days ahead shows the error but keeps the
                                // dates that were already set.
                                if (fromDate.getTime() - DateUtils.getNow().getTime() > 2592000000L) {
                                    til.setError(getString(R.string.start_date_greater_one_month));
                                    return;
                                }
                            } else {
                                // The end path rejects the pick when the current start is more
                                // than 30 days ahead, or when the picked end comes before the
                                // start. In either case toDate is left unchanged.
                                if (fromDate.getTime() - DateUtils.getNow().getTime() > 2592000000L) {
                                    til.setError(getString(R.string.start_date_greater_one_month));
                                    return;
                                } else if (new Date(dd.getTime().getTime()).before(fromDate)) {
                                    til.getEditText().setError(getString(R.string.start_date_greater_end_date));
                                    return;
                                }
                                til.getEditText().setError(null);
                                // Only a valid end is stored. The range text then follows the same
                                // year rules as onViewCreated.
                                toDate.setTime(dd.getTime().getTime());
                                PersianCalendar fPc = new PersianCalendar(fromDate.getTime());
                                PersianCalendar tPc = new PersianCalendar(toDate.getTime());
                                if (fPc.getPersianYear() == tPc.getPersianYear() && fPc.getPersianYear() == (new PersianCalendar().getPersianYear())) {
                                    // Same Year
                                    til.getEditText().setText(fPc.getPersianWeekDayName() + " " + fPc.getPersianDay() + " " + fPc.getPersianMonthName() + " - " + tPc.getPersianWeekDayName() + " " + tPc.getPersianDay() + " " + tPc.getPersianMonthName());
                                } else if (fPc.getPersianYear() == tPc.getPersianYear() && fPc.getPersianYear() != (new PersianCalendar().getPersianYear())) {
                                    til.getEditText().setText(fPc.getPersianWeekDayName() + " " + fPc.getPersianDay() + " " + fPc.getPersianMonthName() + " - " + tPc.getPersianWeekDayName() + " " + tPc.getPersianDay() + " " + tPc.getPersianMonthName() + " " + tPc.getPersianYear());
                                } else if (fPc.getPersianYear() != tPc.getPersianYear()) {
                                    til.getEditText().setText(fPc.getPersianWeekDayName() + " " + fPc.getPersianDay() + " " + fPc.getPersianMonthName() + " " + fPc.getPersianYear() + " - " + tPc.getPersianWeekDayName() + " " + tPc.getPersianDay() + " " + tPc.getPersianMonthName() + " " + tPc.getPersianYear());
                                }
                            }
                        }

                        @Override
                        public void onDismissed() {
                        }
                    });
            pPicker.show();
        } else {
            // In the Gregorian picker, a TextInputEditText sets the start date, and any other view
            // sets the end date.
            picker = new DatePickerDialog(mActivity,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Calendar months are 0-based, so monthOfYear 2 is shown as month 3.
                            calendar.set(year, monthOfYear, dayOfMonth);
                            if (v.getClass().getSimpleName().equals("TextInputEditText")) {
                                til.getEditText().setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                // getTime returns a new Date, so fromDate is replaced rather than
                                // changed in place.
                                fromDate = calendar.getTime();
                            } else {
                                // The end path writes the start and end as "d/M/yyyy d/M/yyyy"
                                // separated by a space. It does not check the 30-day limit or the
                                // order of the dates.
                                toDate = calendar.getTime();
                                Calendar fd = Calendar.getInstance();
                                fd.setTime(fromDate);
                                Calendar td = Calendar.getInstance();
                                td.setTime(toDate);
                                til.getEditText().setText(fd.get(Calendar.DAY_OF_MONTH) + "/" + (fd.get(Calendar.MONTH) + 1) + "/" + fd.get(Calendar.YEAR) + " " + td.get(Calendar.DAY_OF_MONTH) + "/" + (td.get(Calendar.MONTH) + 1) + "/" + td.get(Calendar.YEAR));
                            }
                        }
                    }, (YEAR), (MONTH), (DAY));
            picker.show();
        }
    }

    public void pickTime(View v) {
        TimePickerFragment timePickerFragment = TimePickerFragment.newInstance();
        // Setting this fragment as the target with request code 114 routes the chosen time to
        // onActivityResult.
        timePickerFragment.setTargetFragment(this, 114);
        timePickerFragment.show(mActivity.getSupportFragmentManager(), "TIME_PICKER");
    }
}
