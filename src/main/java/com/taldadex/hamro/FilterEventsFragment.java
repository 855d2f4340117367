/*
 * Lets the user build an event filter: tapping a province on a vector map highlights it and lists
 * its cities from a string-array resource, two tappable rows toggle the friend flags, and the date
 * field opens a Gregorian or Persian calendar. The listeners set up in onCreateView keep the state
 * in fields: createdByFriends, friendsParticipated, preRichPath, cityAdapter and fromDate. The
 * toolbar's filter item calls FilterEvent, which counts the active filters, stores them as the
 * host activity's result and opens EventsFragment with them; CancelFilter opens it unfiltered.
 * translatedString sets the process default locale to Persian, and pickDate reads that locale to
 * choose its calendar.
 */
package com.taldadex.hamro;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.taldadex.hamro.adapters.CityAdapter;
import com.taldadex.hamro.data.model.City;
import com.taldadex.hamro.utils.CommonTools;
import com.taldadex.hamro.utils.DateUtils;
import com.richpath.RichPath;
import com.richpath.RichPathView;
import com.richpathanimator.RichPathAnimator;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FilterEventsFragment extends BaseFragment {
    Context context;
    DatePickerDialog picker;
    PersianDatePickerDialog pPicker;
    TextView txtFilterPosition, txtFilterProvinceName, txtFilterCreatedByMyFriends, txtFilterMyFriendsAreIn;
    ImageView imgFilterCreatedByMyFriends, imgFilterMyFriendsAreIn;
    Toolbar toolbar;
    CommonActivity ca;
    CityAdapter cityAdapter;
    RecyclerView citiesView;
    ArrayList<String> cities = new ArrayList<>();
    /**
     * Province path currently filled with primaryColor; null when no province is selected, and
     * compared by name to tell a second tap on the same province from a tap on a new one.
     */
    RichPath preRichPath = null;
    /**
     * Start date chosen in either picker; it stays null until a date is picked, and FilterEvent
     * counts it as a filter only when it is non-null.
     */
    Date fromDate = null;
    TextInputLayout txtFilterEventDate;
    /**
     * Flags flipped by check from the four friend-filter listeners; check is passed a boxed
     * Boolean by value, so it writes these fields directly instead of through its parameter.
     */
    Boolean createdByFriends = false, friendsParticipated = false;
    /**
     * Read from the USER_ID argument in onCreate and passed on to EventsFragment by FilterEvent
     * and CancelFilter.
     */
    String userId;
    /**
     * The activity and context are kept in this instance's fields; attaching the fragment (again
     * after the activity is recreated) sets mActivity to the activity it is shown in.
     */
    public static FilterEventsFragment newInstance(String user_id, Context ctx, FragmentActivity activity) {
        FilterEventsFragment filterFragment = new FilterEventsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID",user_id);
        filterFragment.mActivity =  activity;
        filterFragment.context = ctx;
        filterFragment.setArguments(bundle);
        return filterFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userId stays null.
        if (getArguments() != null) {
            userId = getArguments().getString("USER_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try
        {
            // The layout is inflated through mActivity, not the inflater passed in.
            View view = mActivity.getLayoutInflater().inflate(R.layout.fragment_filter_events, container, false);
            RichPathView imgIranMap = view.findViewById(R.id.imgIranMap);
            txtFilterPosition = view.findViewById(R.id.txtFilterPosition);
            txtFilterProvinceName = view.findViewById(R.id.txtFilterProvinceName);
            citiesView = view.findViewById(R.id.cities_list_view);
            // Cities are laid out three per row.
            citiesView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            txtFilterCreatedByMyFriends = view.findViewById(R.id.txtFilterCreatedByMyFriends);
            txtFilterMyFriendsAreIn = view.findViewById(R.id.txtFilterMyFriendsAreIn);
            imgFilterCreatedByMyFriends = view.findViewById(R.id.imgFilterCreatedByMyFriends);
            imgFilterMyFriendsAreIn = view.findViewById(R.id.imgFilterMyFriendsAreIn);

            // Each lambda reads the flag field at tap time, so check receives the current value,
            // and a row's text and icon both toggle the same flag.
            txtFilterCreatedByMyFriends.setOnClickListener(v -> check(txtFilterCreatedByMyFriends,imgFilterCreatedByMyFriends, createdByFriends));
            imgFilterCreatedByMyFriends.setOnClickListener(v -> {check(txtFilterCreatedByMyFriends, imgFilterCreatedByMyFriends, createdByFriends); });
            txtFilterMyFriendsAreIn.setOnClickListener(v -> {check(txtFilterMyFriendsAreIn, imgFilterMyFriendsAreIn, friendsParticipated); });
            imgFilterMyFriendsAreIn.setOnClickListener(v -> {check(txtFilterMyFriendsAreIn, imgFilterMyFriendsAreIn, friendsParticipated); });

            imgIranMap.setOnPathClickListener(new RichPath.OnPathClickListener() {
                @Override
                public void onClick(RichPath richPath) {
                    // The path name doubles as the province key: it is shown raw here, looked up
                    // as a string resource name by translatedString, and later handed to getCities
                    // through this TextView's text.
                    txtFilterPosition.setText(richPath.getName());
                    txtFilterProvinceName.setText(" : " +translatedString(richPath.getName()));

                    // A second tap on the province that is already selected deselects it: white
                    // fill, adapter cleared, list hidden and label reset. Any other tap moves the
                    // selection to the tapped province.
                    if(richPath != null && preRichPath != null && richPath.getName().equals(preRichPath.getName())) {
                        preRichPath = null;
                        // Fills are only animated on API 23 and up, where the Context.getColor
                        // call used below exists; older devices select provinces with no colour
                        // change.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            RichPathAnimator.animate(richPath)
                                    .fillColor(Color.WHITE)
                                    .start();
                        try {
                            cityAdapter = null;
                            citiesView.setAdapter(cityAdapter);
                            citiesView.setVisibility(View.INVISIBLE);
                            txtFilterProvinceName.setText(" : ");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else {
                        // Returns the previously highlighted province to white before the new one
                        // is filled.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            RichPathAnimator.animate(preRichPath)
                                    .fillColor(Color.WHITE)
                                    .start();

                        // Reads the name set at the top of this listener, so the key is the tapped
                        // path's name.
                        List<City> cityList = getCities(txtFilterPosition.getText().toString());
                        // FilterEvent later reads this adapter's selectedCity; replacing the
                        // adapter on each new province drops any earlier city choice.
                        cityAdapter = new CityAdapter(getContext(), cityList,getActivity().getSupportFragmentManager(),"FilterEventFragment");
                        cityAdapter.notifyDataSetChanged();
                        citiesView.setAdapter(cityAdapter);
                        citiesView.setVisibility(View.VISIBLE);
                        // Remembered so the next tap can unfill it or detect a repeated tap on it.
                        preRichPath = richPath;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            RichPathAnimator.animate(richPath)
                                    .fillColor(getContext().getColor(R.color.primaryColor))
                                    .start();

                    }

                }
            });

            txtFilterEventDate = view.findViewById(R.id.txtFilterEventDate);
            // Tapping the date field opens the picker with this EditText as v; pickDate's
            // listeners branch on that view's runtime class name.
            txtFilterEventDate.getEditText().setOnClickListener(v -> pickDate(v));
            txtFilterEventDate.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            });

            // CommonActivity supplies the id used by the back arrow and the openFragment
            // navigation used by FilterEvent and CancelFilter.
            ca = new CommonActivity(getContext());
            toolbar = view.findViewById(R.id.toolbarFilterEvent);
            toolbar.setNavigationIcon(R.drawable.ic_back_dark);
            toolbar.setTitle(getString(R.string.filter_events));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back arrow opens the events list with the id from CommonActivity, not
                    // the USER_ID argument.
                    ca.openFragment(mActivity,EventsFragment.newInstance(ca.getUserId_2()),"EVENTS");
                }
            });
            toolbar.inflateMenu(R.menu.filter_event);
            // Menu taps go to onOptionsItemSelected, whose action_filter case applies the filter.
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);

            return view;
        }
        catch (Exception e)
        {
            // On any failure during setup, no view is returned.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * boolData is the flag's current value, and each call flips it. When it is false, the flag
     * becomes true and the view gets ic_checked and primaryColor. When it is true, the flag is
     * cleared and the view gets ic_uncheck and primaryTextColor. Any text view other than
     * txtFilterCreatedByMyFriends updates friendsParticipated.
     */
    private void check(TextView textView, ImageView imageView, Boolean boolData){
        if(!boolData) {
            imageView.setImageResource(R.drawable.ic_checked);
            textView.setTextColor(getContext().getResources().getColor(R.color.primaryColor));

            if(textView.getId() == txtFilterCreatedByMyFriends.getId())
                createdByFriends = true;
            else
                friendsParticipated = true;
        }
        else{
            imageView.setImageResource(R.drawable.ic_uncheck);
            textView.setTextColor(getContext().getResources().getColor(R.color.primaryTextColor));

            if(textView.getId() == txtFilterCreatedByMyFriends.getId())
                createdByFriends = false;
            else
                friendsParticipated = false;
        }
    }

    /**
     * Returns the text of the string resource whose name equals value, read through the fragment's
     * own resources, or null when no R.string field has that name; a path named "fars" returns the
     * text of R.string.fars if that resource exists.
     */
    public String translatedString(String value) {

        Resources resources = getContext().getResources();
        AssetManager assets = resources.getAssets();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = new Configuration(resources.getConfiguration());
        Locale locale = new Locale("fa");
        // Locale.setDefault changes the process-wide default, not only this Resources copy, so
        // pickDate's language test sees "fa" after any province tap.
        Locale.setDefault(locale);
        config.setLocale(locale);
        Resources faResources = new Resources(assets, metrics, config);

        // Scans the fields of R.string by reflection and stops at the first name equal to value.
        Field[] fields = R.string.class.getFields();
        for (Field field : fields) {
            faResources.getString(faResources.getIdentifier(field.getName(), "string", getContext().getPackageName()));
            if(field.getName().equals(value))
                return getResources().getString(getResources().getIdentifier(field.getName(), "string", getContext().getPackageName()));
        }
        return null;
    }

    /**
     * Shows a picker opened on today and writes the choice into txtFilterEventDate and fromDate.
     * The Gregorian dialog is used unless the default locale's language contains "fa".
     */
    public void pickDate(View v) {
        final Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        TextInputLayout til = txtFilterEventDate;
        if(!Locale.getDefault().getLanguage().toLowerCase().contains("fa"))
        {
            picker = new DatePickerDialog(mActivity,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // The shared calendar now holds the picked date. With dayOfMonth 5 and
                            // monthOfYear 2, the field shows "5/3/" followed by the year, because
                            // Calendar months count from 0.
                            calendar.set(year, monthOfYear, dayOfMonth);
                            if (v.getClass().getSimpleName().equals("TextInputEditText")) {
                                til.getEditText().setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                fromDate = calendar.getTime();
                            } else {
                                // For any other view class, the picked date is not used: fromDate
                                // becomes now, and the field shows today's date twice, separated
                                // by a space.
                                fromDate = new Date();
                                Calendar c1 = Calendar.getInstance();
                                c1.setTime(fromDate);
                                Calendar c2 = Calendar.getInstance();
                                til.getEditText().setText(c1.get(Calendar.DAY_OF_MONTH) + "/" + (c1.get(Calendar.MONTH) + 1) + "/" + c1.get(Calendar.YEAR) + " " + c2.get(Calendar.DAY_OF_MONTH) + "/" + (c2.get(Calendar.MONTH) + 1) + "/" + c2.get(Calendar.YEAR));
                            }
                        }
                    }, year, month, day);
            picker.show();
        }
        else
        {
            PersianCalendar initDate = new PersianCalendar();
            // The dialog starts on today's Persian date and only offers years from the current
            // Persian year to the next.
            initDate.setPersianDate(initDate.getPersianYear(), initDate.getPersianMonth() , initDate.getPersianDay());

            pPicker = new PersianDatePickerDialog(getContext())
                    .setPositiveButtonString("انتخاب")
                    .setNegativeButton("انصراف")
                    .setTodayButton("امروز")
                    .setTodayButtonVisible(true)
                    .setMinYear(initDate.getPersianYear())
                    .setMaxYear(initDate.getPersianYear() + 1)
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

                            Calendar c1 = Calendar.getInstance();
                            c1.setTime(persianCalendar.getTime());
                            // For this view class, the picked date becomes fromDate, and the field
                            // shows weekday, day, month name and year in Persian, clearing any
                            // earlier error.
                            if (v.getClass().getSimpleName().equals("MaterialAutoCompleteTextView")) {
                                fromDate = new Date();
                                fromDate.setTime(c1.getTime().getTime());
                                til.getEditText().setText(persianCalendar.getPersianWeekDayName() + " " + persianCalendar.getPersianDay() + " " + persianCalendar.getPersianMonthName() + " " + persianCalendar.getPersianYear());
                                til.setError(null);
                            } else {
                                if(new Date(c1.getTime().getTime()).before(fromDate)){
                                    til.setError(getString(R.string.start_date_greater_end_date));
                                }
                                else{
                                    PersianCalendar fromPersianDate = new PersianCalendar(fromDate.getTime());
                                    til.getEditText().setText(fromPersianDate.getPersianWeekDayName() + " \u060c"+ fromPersianDate.getPersianDay() + " " + fromPersianDate.getPersianMonthName() + " \u060c" + fromPersianDate.getPersianYear());
                                }
                            }
                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
            pPicker.show();
        }
    }

    /**
     * Maps a province key (the map path name) to its string-array resource and turns the array
     * into City objects; a key that matches no case falls back to R.array.tehran.
     */
    private List<City> getCities(String provinceName) {
        int cityArrayResource = R.array.tehran;
        switch (provinceName) {
            case "tehran":
                cityArrayResource = R.array.tehran;
                break;
            case "west_azarbaijan":
                cityArrayResource = R.array.west_azarbaijan;
                break;
            case "boushehr":
                cityArrayResource = R.array.boushehr;
                break;
            case "khoozestan":
                cityArrayResource = R.array.khoozestan;
                break;
            case "ghom":
                cityArrayResource = R.array.ghom;
                break;
            case "kermanshah":
                cityArrayResource = R.array.kermanshah;
                break;
            case "markazi":
                cityArrayResource = R.array.markazi;
                break;
            case "golestan":
                cityArrayResource = R.array.golestan;
                break;
            case "kordestan":
                cityArrayResource = R.array.kordestan;
                break;
            case "hormozgan":
                cityArrayResource = R.array.hormozgan;
                break;
            case "south_khorasan":
                cityArrayResource = R.array.south_khorasan;
                break;
            case "gilan":
                cityArrayResource = R.array.gilan;
                break;
            case "lorestan":
                cityArrayResource = R.array.lorestan;
                break;
            case "kerman":
                cityArrayResource = R.array.kerman;
                break;
            case "mazandaran":
                cityArrayResource = R.array.mazandaran;
                break;
            case "central_khorasan":
                cityArrayResource = R.array.central_khorasan;
                break;
            case "alborz":
                cityArrayResource = R.array.alborz;
                break;
            case "fars":
                cityArrayResource = R.array.fars;
                break;
            case "charmahal_and_bakhtiary":
                cityArrayResource = R.array.charmahal_and_bakhtiary;
                break;
            case "yazd":
                cityArrayResource = R.array.yazd;
                break;
            case "semnan":
                cityArrayResource = R.array.semnan;
                break;
            case "ghazvin":
                cityArrayResource = R.array.ghazvin;
                break;
            case "ilam":
                cityArrayResource = R.array.ilam;
                break;
            case "zanjan":
                cityArrayResource = R.array.zanjan;
                break;
            case "east_azarbaijan":
                cityArrayResource = R.array.east_azarbaijan;
                break;
            case "isfahan":
                cityArrayResource = R.array.isfahan;
                break;
            case "ardabil":
                cityArrayResource = R.array.ardabil;
                break;
            case "sistan_and_balouchestan":
                cityArrayResource = R.array.sistan_and_balouchestan;
                break;
            case "hamedan":
                cityArrayResource = R.array.hamedan;
                break;
            case "kohkiloye_and_boyerahmad":
                cityArrayResource = R.array.kohkiloye_and_boyerahmad;
                break;
            case "north_khorasan":
                cityArrayResource = R.array.north_khorasan;
                break;
        }

        String[] cities = getContext().getResources().getStringArray(cityArrayResource);

        List<City> cityList = CityList(cities,cityArrayResource,provinceName);

        return cityList;
    }

    /**
     * Builds one City per entry with status 0, ids numbered from 0 in array order, and the array's
     * resource id as province_id; three entries give ids 0, 1 and 2. Ids restart at 0 for each
     * province, so a city is identified by its id together with province_id.
     */
    private List<City> CityList(String[] cities, int provinceResourceId, String provinceName){
        List<City> cityList = new ArrayList<>();
        Long cityId = 0L;
        for(String cityText : cities){
            City city = new City();
            city.setStatus(0);
            city.setCity_name(cityText);
            city.setProvince_id((long) provinceResourceId);
            city.setCity_id(cityId);
            cityList.add(city);
            cityId = cityId + 1L;
        }
        return cityList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only action_filter is handled here; other items go to the superclass.
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_filter:
                FilterEvent(null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts the active filters, publishes them as result code 2 on the host activity and opens
     * EventsFragment with the same values under the tag FILTER_EVENT. For example,
     * created-by-friends on, a city selected and no date gives FILTERS = 2.
     */
    public void FilterEvent(View view)
    {
        Intent resultIntent = new Intent();
        Integer filterCount = 0;

        if(createdByFriends)
            filterCount = filterCount + 1;

        if(friendsParticipated)
            filterCount = filterCount + 1;

        // A city counts only when the adapter has a selection with a non-empty name.
        if(cityAdapter != null && cityAdapter.selectedCity != null && !CommonTools.isEmpty(cityAdapter.selectedCity.getCity_name()))
            filterCount = filterCount + 1;

        if(fromDate != null && !CommonTools.isEmpty(fromDate.toString()))
            filterCount = filterCount + 1;

        resultIntent.putExtra("CREATED_BY_MY_FRIENDS", createdByFriends);
        resultIntent.putExtra("MY_FRIENDS_ARE_IN",friendsParticipated);
        // The CITY extra is left out when no city is selected, while the fragment opened below
        // receives null for the city in that case.
        if(cityAdapter != null && cityAdapter.selectedCity != null) {
            resultIntent.putExtra("CITY",CommonTools.ifEmpty(cityAdapter.selectedCity.getCity_name()));
        }

        resultIntent.putExtra("START_DATE",DateUtils.getPrettyDateSlash(fromDate));
        resultIntent.putExtra("FILTERS",filterCount);
        mActivity.setResult(2, resultIntent);

        String city = null;
        if(cityAdapter != null && cityAdapter.selectedCity != null)
            city = CommonTools.ifEmpty(cityAdapter.selectedCity.getCity_name());

        ca.openFragment(mActivity, EventsFragment.newInstance(userId, createdByFriends, friendsParticipated,city,DateUtils.getPrettyDateSlash(fromDate),filterCount), "FILTER_EVENT");

    }
    /**
     * Result code 3 marks cancellation; EventsFragment opens with only the user id, so no filter
     * values reach it.
     */
    public void CancelFilter(View view)
    {
        Intent resultIntent = new Intent();
        mActivity.setResult(3, resultIntent);
        ca.openFragment(mActivity, EventsFragment.newInstance(userId), "FILTER_EVENT_CANCEL");

    }
}
