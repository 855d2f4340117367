/*
 * Collects the details of a new or existing event in a form and submits them to EventServices.
 * onCreateView finds the fields and wires them to pickers. Those are a map screen for the
 * location, a photo screen for the image, a date dialog chosen by locale and a time picker
 * fragment. Their results come back through onActivityResult, or through the date dialog
 * callbacks, and fill shared fields: location, uri/imageName/imageCaption, fromDate/toDate and the
 * time text. CreateEvent checks those fields in a fixed order, runs the create or edit call on a
 * background thread, then opens the details screen on the UI thread. A guided tour chained through
 * show_guide records progress under guide_step.
 */
package com.taldadex.hamro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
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

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.services.EventServices;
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

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class CreateEventFragment extends BaseFragment {

    /**
     * Layout the date dialog callbacks write into; pickDate points it at txtEventDate before each
     * dialog is shown, so the callbacks never see an unset value.
     */
    TextInputLayout til;
    TextInputLayout txtEventDesc, txtEventLocation, txtEventName, txtEventDate,txtEventTime;
    Event event;
    TextView txtEventEndDate,txtEventEndTime;
    Button btnCreateEvent;
    ImageButton btnShowMap;
    CircularProgressIndicator progressEditEvent;
    DatePickerDialog picker;
    TimePickerDialog timePicker;
    EditText txtRepeatEventTimes,txtEventAttendeeLimitedTo;
    /**
     * Result of EditEvent in edit mode; the UI callback in CreateEvent treats a null here as a
     * failed edit.
     */
    String Id;
    Spinner drpEventRepeatFrequency;
    CheckBox chkRepeatEvent,ckhEventIsPrivate;
    /**
     * imageName, imageCaption and uri are filled together by the photo result (request 113) and
     * passed to changePhoto once the event is saved; uri is also the first thing CreateEvent
     * requires.
     */
    String imageName;
    String eventId;
    String imageCaption;
    Uri uri;
    /**
     * Read from the EDIT_MODE argument, false when the key is absent; an edit needs both this and
     * a non-null eventId.
     */
    Boolean editMode;
    /**
     * Start and end of the event. Both begin as the moment onCreateView ran and are set by the
     * date pickers. They are sent to the service as dd/MM/yyyy text, so only the day part reaches
     * it.
     */
    Date fromDate,toDate;
    Toolbar toolbar;
    /**
     * Location string taken from the map result's "location" extra; this, not the readable text in
     * txtEventLocation, is what the service receives.
     */
    String location;
    ConstraintLayout layAddImage;
    ImageView imgEventImage,imgAddImage;
    TextView txtClickToAdd;
    CommonActivity ca;
    /**
     * Tap counter for the description card; its parity picks whether the next tap shows or hides
     * the description.
     */
    int click = 0;
    PersianDatePickerDialog pPicker;
    MaterialCardView uid;
    ImageView arrowUID;


    /**
     * Puts only USER_ID into the arguments. onCreateView reads EVENT_ID and EDIT_MODE from the
     * same bundle, so a fragment made here gets a null eventId and false editMode, which is create
     * mode.
     */
    public static CreateEventFragment newInstance(String userId) {
        CreateEventFragment fragment = new CreateEventFragment();
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs a seven-step tour, steps 10 to 16, each pointing at one view. Dismissing a step shows
     * the next one and stores the number of the step just dismissed under guide_step. Example:
     * onViewCreated calls step 10; dismissing it shows 11 and stores "10". Since onViewCreated
     * only starts the tour when the stored value is below 10, the tour does not start again after
     * the first step is dismissed, even if later steps were skipped.
     */
    private void show_guide(int gInd) {
        if(gInd == 10){
            GuideView.Builder builder = new GuideView.Builder(mActivity)
                    .setTitle(getString(R.string.event_picture))
                    .setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>"+ getString(R.string.guide_event_image) +"</p>" ))
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(layAddImage)
                    .setContentTextSize(12)
                    .setTitleTextSize(14)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            show_guide(11);
                            // Stored as a string; onViewCreated reads it back with
                            // Integer.valueOf, so it must stay a plain number.
                            ca.saveUserData("guide_step","10");
                        }
                    });

            builder.build().show();
        }
        // These checks are separate ifs rather than else-ifs, but gInd does not change inside the
        // method, so at most one block runs per call.
        if(gInd == 11){
            GuideView.Builder builder = new GuideView.Builder(mActivity)
                    .setTitle(mActivity.getString(R.string.event_name))
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.outside)
                    .setTargetView(txtEventName)
                    .setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>"+ getContext().getString(R.string.guide_event_name) +"</p>" ))
                    .setContentTextSize(12)
                    .setTitleTextSize(14)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            show_guide(12);
                            ca.saveUserData("guide_step","11");
                        }
                    });
            builder.build().show();
        }
        if(gInd == 12){
            GuideView.Builder builder = new GuideView.Builder(mActivity)
                    .setTitle(getContext().getString(R.string.event_location))
                    .setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>"+ getContext().getString(R.string.guide_event_location) +"</p>" ))
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(txtEventLocation)
                    .setContentTextSize(12)
                    .setTitleTextSize(14)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            show_guide(13);
                            ca.saveUserData("guide_step","12");
                        }
                    });
            builder.build().show();
        }
        if(gInd == 13){
            GuideView.Builder builder = new GuideView.Builder(mActivity)
                    .setTitle(getContext().getString(R.string.event_date))
                    .setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>"+ getContext().getString(R.string.guide_event_date) +"</p>" ))
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(txtEventDate)
                    .setContentTextSize(12)
                    .setTitleTextSize(14)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            show_guide(14);
                            ca.saveUserData("guide_step","13");
                        }
                    });
            builder.build().show();
        }
        if(gInd == 14){
            GuideView.Builder builder = new GuideView.Builder(mActivity)
                    .setTitle(getContext().getString(R.string.event_time))
                    .setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>"+ getContext().getString(R.string.guide_event_time) +"</p>" ))
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(txtEventTime)
                    .setContentTextSize(12)
                    .setTitleTextSize(14)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            show_guide(15);
                            ca.saveUserData("guide_step","14");
                        }
                    });
            builder.build().show();
        }
        if(gInd == 15){
            GuideView.Builder builder = new GuideView.Builder(mActivity)
                    .setTitle(getContext().getString(R.string.describe_event))
                    .setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>"+ getContext().getString(R.string.guide_event_description) +"</p>" ))
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(txtEventDesc)
                    .setContentTextSize(12)
                    .setTitleTextSize(14)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            show_guide(16);
                            ca.saveUserData("guide_step","15");
                        }
                    });
            builder.build().show();
        }
        if(gInd == 16){
            GuideView.Builder builder = new GuideView.Builder(mActivity)
                    .setTitle(getContext().getString(R.string.create_event))
                    .setContentSpan((Spannable) Html.fromHtml("<font color='#913371'>"+ getContext().getString(R.string.guide_event_create) +"</p>" ))
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(toolbar.findViewById(R.id.action_create))
                    .setContentTextSize(12)
                    .setTitleTextSize(14)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            // Final step: nothing further is shown, and storing "16" keeps the
                            // stored value at 10 or above.
                            ca.saveUserData("guide_step","16");
                        }
                    });
            builder.build().show();
        }
    }

    /**
     * Reached through the toolbar's own menu listener set in onCreateView, not the activity
     * options menu; the create action submits the form with a null view, which CreateEvent does
     * not use.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_create:
                CreateEvent(null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the form and, if every check passes, submits it asynchronously. The photo is checked
     * first, then name, location, date, the 30-day start limit and time. The first failure sets an
     * error on its field and nothing is sent. On success a background thread calls the service,
     * then hands the result back to the UI thread. Exceptions raised before the thread starts are
     * caught at the bottom and printed.
     */
    public void CreateEvent(View view)
    {try {
        // The connectivity prompt does not return early; the checks and the submission below still
        // run.
        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
        }
        // Clearing all errors first means that after this call only the field that failed now
        // shows an error.
        txtEventTime.setError(null);
        txtEventName.setError(null);
        txtEventLocation.setError(null);
        txtEventDate.setError(null);
        // The photo is required before any text field is checked. The Snackbar action opens the
        // same photo screen as the image area (request 113), so a picked image lands in uri
        // through onActivityResult.
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            Snackbar.make(mActivity.findViewById(android.R.id.content), getContext().getString(R.string.avatar_is_required), Snackbar.LENGTH_SHORT)
                    .setActionTextColor(getContext().getResources().getColor(R.color.primaryColor))
                    .setAction(getContext().getString(R.string.select_picture), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getContext(), AddPhotoToProfileActivity.class);
                            startActivityForResult(i, 113);
                        }
                    }).show();
        }
        else
        {
            // The name must be non-empty and keep at least 7 characters once digits, spaces and
            // the listed punctuation are removed. Example: "Party 2024!!" loses the space, digits
            // and "!!", leaving "Party" (5), so it fails. "Birthday party" leaves "Birthdayparty"
            // (13) and passes. Letters of any script remain and count.
            if ((TextUtils.isEmpty(txtEventName.getEditText().getText())) || (txtEventName.getEditText().getText().toString().replaceAll("[\"{}\\|,./<>?;':1234567890-=!@#$%^&*()_+`~ ]*","").length() < 7)) {
                txtEventName.setError(getString(R.string.field_more_than));
            } else if (TextUtils.isEmpty(txtEventLocation.getEditText().getText())) {
                txtEventLocation.setError(getString(R.string.field_is_required));
            } else if (TextUtils.isEmpty(txtEventDate.getEditText().getText())) {
                txtEventDate.setError(getString(R.string.field_is_required));
            } else if (fromDate.getTime() - DateUtils.getNow().getTime() > 2592000000l) {
                txtEventDate.setError (getString(R.string.start_date_greater_one_month));
            }
            else if (TextUtils.isEmpty(txtEventTime.getEditText().getText())) {
                txtEventTime.setError(getString(R.string.field_is_required));
            }
            else {
                progressEditEvent.setVisibility(View.VISIBLE);
                progressEditEvent.show();
                // Empty repeat-count or attendee-limit fields are sent as 0. Non-numeric text
                // makes Integer.valueOf throw; the outer catch prints it and no request is made.
                Integer RepeatTimes = 0;
                if (!TextUtils.isEmpty(txtRepeatEventTimes.getText().toString())) {
                    RepeatTimes = Integer.valueOf(txtRepeatEventTimes.getText().toString());
                }
                Integer AttendeeLimitedTo = 0;
                if (!TextUtils.isEmpty(txtEventAttendeeLimitedTo.getText().toString())) {
                    AttendeeLimitedTo = Integer.valueOf(txtEventAttendeeLimitedTo.getText().toString());
                }
                EventServices ev = new EventServices();
                // Recorded before the request is sent, as the Date's toString text, so it is
                // stored whether or not the save succeeds.
                ca.saveUserData("last_event", DateUtils.getNow().toString());
                // Copies into effectively final locals so the anonymous Runnable below can capture
                // them.
                Integer finalRepeatTimes = RepeatTimes;
                Integer finalAttendeeLimitedTo = AttendeeLimitedTo;
                // The service calls run on this worker thread and read the field texts from it;
                // only the result handling goes back to the UI thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Edit runs only when an id came in the arguments and EDIT_MODE is
                            // true. An edit stores its result in Id and leaves eventId unchanged,
                            // so navigation afterwards uses the existing id. A picked photo is
                            // uploaded once the edit is saved.
                            if ((eventId != null) && (editMode)) {
                                Id = ev.EditEvent
                                        (
                                                eventId,
                                                txtEventName.getEditText().getText().toString(),
                                                location,
                                                txtEventDesc.getEditText().getText().toString(),
                                                (new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)).format(fromDate),
                                                (new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)).format(toDate),
                                                txtEventTime.getEditText().getText().toString(),
                                                txtEventEndTime.getText().toString(),
                                                String.valueOf(chkRepeatEvent.isChecked()),
                                                finalRepeatTimes,
                                                drpEventRepeatFrequency.getSelectedItemPosition(),
                                                finalAttendeeLimitedTo,
                                                String.valueOf(ckhEventIsPrivate.isChecked()),
                                                ca

                                        );
                                // The photo is uploaded under the existing eventId, not under Id.
                                // It goes up only when the edit returned a result and both uri and
                                // imageName were set by the photo screen.
                                if ((Id != null) && ((uri != null) & (imageName != null))) {
                                    new EventServices().changePhoto(eventId, imageCaption, imageName, uri, getContext(), ca);
                                }
                            } else {
                                // Create replaces eventId with the id the service returns. The end
                                // time is sent as null here, while edit sends it.
                                eventId = ev.CreateEvent(
                                        ca.getUserId_2(),
                                        txtEventName.getEditText().getText().toString(),
                                        location,
                                        txtEventDesc.getEditText().getText().toString(),
                                        (new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)).format(fromDate),
                                        (new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)).format(toDate),
                                        txtEventTime.getEditText().getText().toString(),
                                        null,
                                        String.valueOf(chkRepeatEvent.isChecked()),
                                        finalRepeatTimes,
                                        drpEventRepeatFrequency.getSelectedItemPosition(),
                                        finalAttendeeLimitedTo,
                                        String.valueOf(ckhEventIsPrivate.isChecked()),
                                        ca
                                );
                                // Runs only when the create returned an id; the upload then uses
                                // that new id.
                                if ((eventId != null)
                                        && ((uri != null)
                                        & (imageName != null))) {
                                    EventServices eventService = new EventServices();
                                    eventService.changePhoto(eventId, imageCaption, imageName, uri, getContext(), ca);
                                }

                            }
                        } catch (Exception ex) {
                            // A failure in either service call is printed here, and the UI
                            // callback below still runs. In create mode eventId keeps its earlier
                            // value, which is null when no EVENT_ID was passed.
                            ex.printStackTrace();
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress spinner is hidden, and the details screen opened
                                // only when the service saved the event (an id for a create, Id
                                // for an edit). If the service call throws or returns null, the
                                // form remains with a message.
                                progressEditEvent.hide();
                                if (eventId != null && (Id != null || !editMode)) {
                                    ca.openFragment(mActivity, ViewEventsDetailsFragment.newInstance(eventId), "CREATE_EVENT");
                                } else {
                                    ca.showMessage(txtEventName, getString(R.string.create_event_not_saved));
                                }

                            }
                        });
                    }

                });
                // No reference to the thread is kept and nothing waits on it; CreateEvent returns
                // at once and the outcome arrives through runOnUiThread.
                t.start();
            }
        }
    }
    catch (Exception exx)
    {
        exx.printStackTrace();
    }

    }


    /**
     * Builds the view and wires every control. It also creates ca, which show_guide, CreateEvent,
     * the pickers' checks and onViewCreated all use. ca therefore has to exist before any of those
     * run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = mActivity
                .getLayoutInflater().inflate(R.layout.fragment_create_event, container, false);

        ca = new CommonActivity(getContext());
        toolbar = view.findViewById(R.id.toolbarCreateEvent);
        toolbar.setNavigationIcon(R.drawable.ic_back_dark);
        toolbar.setTitle(getString(R.string.create_event));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Back navigation opens a fresh EventsFragment for the current user through
            // ca.openFragment instead of popping the back stack.
            ca.openFragment(mActivity, EventsFragment.newInstance(ca.getUserId_2()),"EVENTS");
            }
        });
        // The menu belongs to this toolbar, and the next line sends its clicks to
        // onOptionsItemSelected.
        toolbar.inflateMenu(R.menu.create_an_event);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        progressEditEvent = view.findViewById(R.id.progressCreateEvent);


        txtEventName = view.findViewById(R.id.txtEventName);
        chkRepeatEvent = view.findViewById(R.id.chkRepeatEvent);
        txtRepeatEventTimes = view.findViewById(R.id.txtRepeatEventTimes);
        txtEventAttendeeLimitedTo = view.findViewById(R.id.txtEventAttendeeLimitedTo);
        drpEventRepeatFrequency = view.findViewById(R.id.drpEventRepeatFrequency);
        ckhEventIsPrivate = view.findViewById(R.id.ckhEventIsPrivate);

        txtEventDesc = view.findViewById(R.id.txtEventDesc);
        txtEventLocation = view.findViewById(R.id.txtEventLocation);

        imgEventImage = view.findViewById(R.id.imgEventImage);
        txtClickToAdd = view.findViewById(R.id.txtClickToAdd);
        txtEventEndTime = view.findViewById(R.id.txtEventEndTime);
        // A tap or gaining focus both open the map; the chosen place returns as request 111 and
        // fills this field and location.
        txtEventLocation.getEditText().setOnClickListener(v -> ShowMapForEvent(v));
        txtEventLocation.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ShowMapForEvent(v);
            }
        });

        txtEventDate = view.findViewById(R.id.txtEventDate);
        // The date field works the same way with pickDate. A tap is handled as the start-date
        // source, because the view passed in is the field's own edit text.
        txtEventDate.getEditText().setOnClickListener(v -> pickDate(v));
        txtEventDate.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                pickDate(v);
            }
        });
        // The end icon opens the picker only once a start date is shown. In that case the icon
        // view is the source, so the Gregorian dialog sets the end date and shows a range.
        // Otherwise an error and a message ask for the start date first.
        txtEventDate.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((txtEventDate.getEditText().getText() != null) && (txtEventDate.getEditText().getText().length()>0))
                {pickDate(v);}
                else {
                    txtEventDate.setError(getString(R.string.select_event_start_date));
                    ca.showMessage(v,getString(R.string.select_event_start_date));
                }
            }
        });

        txtEventTime = view.findViewById(R.id.txtEventTime);
        // A tap or gaining focus opens the time picker fragment, whose result returns as request
        // 114.
        txtEventTime.getEditText().setOnClickListener(v -> pickTime(v));
        txtEventTime.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                pickTime(v);
            }
        });

        layAddImage = view.findViewById(R.id.layAddImage);
        // The image area and the add icon open the same photo screen with request 113.
        layAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(),AddPhotoToProfileActivity.class);
                startActivityForResult(i, 113);
            }
        });
        imgAddImage = view.findViewById(R.id.imgAddImage);
        imgAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(),AddPhotoToProfileActivity.class);
                startActivityForResult(i, 113);
            }
        });
        btnCreateEvent = view.findViewById(R.id.btnCreateEvent);

        // getArguments() is always set when the fragment comes from newInstance; without EVENT_ID
        // this is null and the form creates a new event.
        eventId = getArguments().getString("EVENT_ID");
        editMode = getArguments().getBoolean("EDIT_MODE", false);
        // Both dates start at the current moment, so CreateEvent and the Persian picker always
        // have Date objects to read and mutate.
        fromDate = new Date();
        toDate = new Date();

        if (!ca.hasInternetAccess()) {
            ca.checkInternetConnection(mActivity);
        }
        // Shows the keyboard and resizes the window while this fragment is on screen;
        // onDestroyView drops the forced-visible flag again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        txtEventDesc = view.findViewById(R.id.txtEventDesc);
        uid = view.findViewById(R.id.uid);
        arrowUID = view.findViewById(R.id.arrowUID);
        // Toggles the description field on each tap of the card
        uid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.beginDelayedTransition(uid);
                // click starts at 0, so the first tap fades the description in and turns the arrow
                // up; the next tap fades it out.
                if(click%2==0){

                    txtEventDesc.animate()
                            .alpha(1.0f)
                            .setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Visibility is switched only when the 200 ms fade ends, from
                                    // the animator listener.
                                    txtEventDesc.setVisibility(View.VISIBLE);
                                    super.onAnimationEnd(animation);
                                }
                            });
                    arrowUID.setImageResource(R.drawable.arrow_drop_up);

                }else{
                    txtEventDesc.animate()
                            .alpha(0.0f)
                            .setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    txtEventDesc.setVisibility(View.GONE);
                                    super.onAnimationEnd(animation);
                                }
                            });
                    arrowUID.setImageResource(R.drawable.arrow_left);
                }
                click++;
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Puts back resize-only mode so later screens do not inherit the always-visible keyboard
        // state.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Opens the map screen with request 111 when location services are on. Otherwise it hands off
     * to ca.checkLocation, and the field stays unchanged until the user tries again.
     */
    public void ShowMapForEvent(View view)
    {
        if(isLocationEnabled()) {
            Intent i = new Intent(mActivity, MapDialog.class);
            startActivityForResult(i, 111);
        }
        else
        {
            ca.checkLocation(mActivity);
        }
    }

    /**
     * API 28 and later ask LocationManager directly. Older versions read
     * Settings.Secure.LOCATION_MODE, using OFF when no value is stored, and treat any mode other
     * than OFF as enabled.
     */
    public boolean isLocationEnabled() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else {
            int mode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        }
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState)
    {
        // The tour starts only when guide_step has been stored and is below 10. A device with no
        // stored value never sees it, and a non-numeric value would make Integer.valueOf throw.
        if((ca.getUserData("guide_step", null) != null) && (Integer.valueOf(ca.getUserData("guide_step", null))<10)) {
            show_guide(10);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch acts only on result code 2; any other result, such as backing out of the
        // child screen, changes nothing.
        if (resultCode == 2 && requestCode == 111) {
            String address_compact = data.getStringExtra("address_compact");
            String name = data.getStringExtra("name");
            // location keeps the raw value for the service, while the field shows "name,
            // address_compact"; a missing extra appears as the text "null".
            location = data.getStringExtra("location");

            txtEventLocation.getEditText().setText( name + ", "+ address_compact);

        }else if (resultCode == 2 && requestCode == 113) {
            try {
                if((data.getExtras() != null) && (data.getExtras().get("URI") != null)) {
                    uri = Uri.parse(data.getExtras().get("URI").toString());
                    imageName = data.getExtras().get("NAME").toString();
                    imageCaption = data.getExtras().get("CAPTION").toString();
                    // Opening the stream checks that the uri can be read. If it cannot,
                    // FileNotFoundException skips the display steps below, though uri, imageName
                    // and imageCaption are already set.
                    getContext().getContentResolver().openInputStream(uri);
                    Glide
                            .with(this)
                            .load(uri)
                            .centerInside()
                            .into(imgEventImage);
                    imgEventImage.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.transparent));

                    // The image is shown as the background of the add-image area: the full bitmap
                    // is decoded, then the Glide target, add icon and hint are hidden.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                    Drawable d = new BitmapDrawable(getResources(), bitmap);

                    imgEventImage.setVisibility(View.GONE);
                    layAddImage.setBackground(d);
                    imgAddImage.setVisibility(View.GONE);
                    txtClickToAdd.setVisibility(View.GONE);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (resultCode == 2 && requestCode == 114) {
            // The time arrives from TimePickerFragment through the target-fragment result with
            // request 114, as the text stored under EVENT_TIME.
            if(data.getExtras() != null && data.getExtras().get("EVENT_TIME")!= null) {
                txtEventTime.getEditText().setText(data.getExtras().getString("EVENT_TIME"));
            }
        }
    }

    /**
     * Picks the dialog by device language: any language code containing "fa" gets the Persian
     * calendar, any other gets the platform DatePickerDialog. In the platform dialog, a
     * TextInputEditText source sets both dates to the chosen day and shows it as d/M/yyyy. Any
     * other source sets only the end date and shows start and end side by side. Calendar months
     * count from 0, hence the +1: month index 2 prints as 3.
     */
    public void pickDate(View v) {
        final Calendar calendar = Calendar.getInstance();
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int month = calendar.get(Calendar.MONTH);
        final int year = calendar.get(Calendar.YEAR);
        til = txtEventDate;
        if(!Locale.getDefault().getLanguage().toLowerCase().contains("fa")) {

            // Date Picker Dialog
            picker = new DatePickerDialog(mActivity,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Only the date part changes; the calendar keeps the current time of
                            // day, which later formatting to dd/MM/yyyy discards.
                            calendar.set(year, monthOfYear, dayOfMonth);
                            if (v.getClass().getSimpleName().equals("TextInputEditText")) {
                                til.getEditText().setText(dayOfMonth + "/"+ (monthOfYear+1) +"/" + year);
                                fromDate = calendar.getTime();
                                toDate = calendar.getTime();
                            } else {
                                toDate = calendar.getTime();

                                Calendar cal1 = Calendar.getInstance();
                                cal1.setTime(fromDate);

                                Calendar cal2 = Calendar.getInstance();
                                cal2.setTime(toDate);
                                til.getEditText().setText(cal1.get(Calendar.DAY_OF_MONTH) + "/" + (cal1.get(Calendar.MONTH)+1) +"/" + cal1.get(Calendar.YEAR) + " " + cal2.get(Calendar.DAY_OF_MONTH) + "/"+ (cal2.get(Calendar.MONTH)+1) +"/" + cal2.get(Calendar.YEAR));

                            }
                        }
                    }, year, month, day);
            picker.show();
        } else
        {
            PersianCalendar initDate = new PersianCalendar();
            // The dialog opens on today and allows only the current and the next Persian year.
            initDate.setPersianDate(initDate.getPersianYear(), initDate.getPersianMonth(), initDate.getPersianDay());

            pPicker = new PersianDatePickerDialog(getContext())
                    .setPositiveButtonString("انتخاب")
                    .setNegativeButton("انصراف")
                    .setTodayButton("امروز")
                    .setTodayButtonVisible(true)
                    .setMinYear(initDate.getPersianYear())
                    .setMaxYear(initDate.getPersianYear()+1)
                    .setInitDate(initDate)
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

                            Calendar cal1 = Calendar.getInstance();
                            cal1.setTime(persianCalendar.getTime());
                            // A MaterialAutoCompleteTextView source sets both dates, in place
                            // through setTime. The field text and both dates are updated before
                            // the 30-day check, so a start more than 30 days ahead stays filled
                            // in, with an error on the field.
                            if (v.getClass().getSimpleName().equals("MaterialAutoCompleteTextView")) {
                                fromDate.setTime(cal1.getTime().getTime());
                                til.getEditText().setText(persianCalendar.getPersianWeekDayName() + " " + persianCalendar.getPersianDay() + " " + persianCalendar.getPersianMonthName() + " " + persianCalendar.getPersianYear());
                                til.setError(null);
                                toDate.setTime(cal1.getTime().getTime());
                                if (fromDate.getTime() - DateUtils.getNow().getTime() > 2592000000l)
                                {
                                    til.setError(getString(R.string.start_date_greater_one_month));
                                    return;
                                }
                            } else {
                                // Any other source is treated as the end date. It is rejected if
                                // the stored start is already beyond 30 days, or if the picked day
                                // is before the start; toDate stays unchanged in both cases.
                                if (fromDate.getTime() - DateUtils.getNow().getTime() > 2592000000l)
                                {
                                    til.setError(getString(R.string.start_date_greater_one_month));
                                    return;
                                }
                                Date toDateOld = new Date(cal1.getTime().getTime());
                                if (toDateOld.before(fromDate))
                                {

                                    til.setError(getString(R.string.start_date_greater_end_date));
                                    return;
                                }else
                                {
                                    toDate.setTime(cal1.getTime().getTime());
                                    PersianCalendar pcal1 = new PersianCalendar(fromDate.getTime());
                                    PersianCalendar pcal2 = new PersianCalendar(toDate.getTime());
                                    // The range text depends on years. Both dates in the current
                                    // Persian year show no year. Both in one other year show that
                                    // year once, after the end date. Different years show the year
                                    // after each date.
                                    if((pcal1.getPersianYear() == pcal2.getPersianYear()) && (pcal1.getPersianYear() == new PersianCalendar().getPersianYear())) {
                                        til.getEditText().setText(pcal1.getPersianWeekDayName() + " " + pcal1.getPersianDay() + " " + pcal1.getPersianMonthName()
                                                + " - " + pcal2.getPersianWeekDayName() + " " + pcal2.getPersianDay() + " " + pcal2.getPersianMonthName());
                                    }else if((pcal1.getPersianYear() == pcal2.getPersianYear()) && (pcal1.getPersianYear() != new PersianCalendar().getPersianYear())) {
                                        til.getEditText().setText(pcal1.getPersianWeekDayName() + " " + pcal1.getPersianDay() + " " + pcal1.getPersianMonthName()
                                                + " - " + pcal2.getPersianWeekDayName() + " " + pcal2.getPersianDay() + " " + pcal2.getPersianMonthName() + " " + pcal2.getPersianYear());
                                    }else if((pcal1.getPersianYear() != pcal2.getPersianYear()))
                                    {
                                        til.getEditText().setText(pcal1.getPersianWeekDayName() + " " + pcal1.getPersianDay() + " " + pcal1.getPersianMonthName() + " " +  pcal1.getPersianYear()
                                                + " - " + pcal2.getPersianWeekDayName() + " " + pcal2.getPersianDay() + " " + pcal2.getPersianMonthName() + " " + pcal2.getPersianYear());
                                    }
                                }

                            }
                        }

                        // Dismissing without a choice leaves the field and both dates as they
                        // were.
                        @Override
                        public void onDismissed() {

                        }
                    });


            pPicker.show();
        }
    }

    /**
     * Shows TimePickerFragment with this fragment as its target and request 114; the chosen time
     * comes back through onActivityResult. The view argument is not used.
     */
    public void pickTime(View v) {


        TimePickerFragment mTimePicker = TimePickerFragment.newInstance();
        mTimePicker.setTargetFragment(this, 114);
        mTimePicker.show(mActivity.getSupportFragmentManager(), "TIME_PICKER");
    }

    private void onTimePicked(Integer selectedHour, Integer selectedMinute){
    }
}
