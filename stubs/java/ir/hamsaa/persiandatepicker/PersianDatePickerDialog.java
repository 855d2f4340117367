// Stand-in for the Persian date picker library's dialog (not served): an AlertDialog with year, month and day pickers in the Solar Hijri calendar.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Builds the whole picker only when show is called, using the values the chained setters stored.
 * The year, month and day pickers share one change listener that runs refresh. refresh resets the
 * day picker's maximum for the chosen year and month and rewrites the title. setDisplayed feeds in
 * the start date, the Today date and the date given to pick in the same way. The buttons get their
 * click handlers after dialog.show, because AlertDialog has its buttons only then, and each
 * handler calls the listener itself before dismissing. Each shown instance is kept in a static
 * field so tests can reach it through getLastShownDialog and drive it with pick, which needs show
 * to have run first.
 */
public class PersianDatePickerDialog {
    private static PersianDatePickerDialog lastShown;

    private final Context context;
    private String positiveButtonString = "OK", negativeButtonString = "Cancel", todayButtonString = "Today";
    private boolean todayButtonVisible, cancelable = true;
    private int minYear = 1300, maxYear = 1500, titleType = 2;
    private int actionTextColor, titleColor, pickerBackgroundColor;
    private boolean hasActionTextColor, hasTitleColor, hasPickerBackgroundColor;
    private PersianCalendar initDate;
    private Typeface typeFace;
    private Listener listener;

    private AlertDialog dialog;
    private NumberPicker yearPicker, monthPicker, dayPicker;
    private TextView title;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveButtonString) {
        this.positiveButtonString = positiveButtonString;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeButtonString) {
        this.negativeButtonString = negativeButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String todayButtonString) {
        this.todayButtonString = todayButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayButtonVisible) {
        this.todayButtonVisible = todayButtonVisible;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    public PersianDatePickerDialog setInitDate(PersianCalendar initDate) {
        this.initDate = initDate;
        return this;
    }

    public PersianDatePickerDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
        hasActionTextColor = true;
        return this;
    }

    public PersianDatePickerDialog setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        hasTitleColor = true;
        return this;
    }

    public PersianDatePickerDialog setPickerBackgroundColor(int pickerBackgroundColor) {
        this.pickerBackgroundColor = pickerBackgroundColor;
        hasPickerBackgroundColor = true;
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeFace) {
        this.typeFace = typeFace;
        return this;
    }

    /** 0: no title, 1: day month year, 2: weekday day month year. */
    public PersianDatePickerDialog setTitleType(int titleType) {
        this.titleType = titleType;
        return this;
    }

    /** This stand-in always shows a plain dialog. */
    public PersianDatePickerDialog setShowInBottomSheet(boolean showInBottomSheet) {
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        PersianCalendar start = initDate != null ? initDate : new PersianCalendar();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (hasPickerBackgroundColor) root.setBackgroundColor(pickerBackgroundColor);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setPadding(0, 24, 0, 24);
        if (hasTitleColor) title.setTextColor(titleColor);
        if (typeFace != null) title.setTypeface(typeFace);
        if (titleType != 0) root.addView(title);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        String[] monthNames = new String[12];
        PersianCalendar names = new PersianCalendar();
        for (int m = 1; m <= 12; m++) {
            names.setPersianDate(1400, m, 1);
            monthNames[m - 1] = names.getPersianMonthName();
        }
        monthPicker.setDisplayedValues(monthNames);
        dayPicker = new NumberPicker(context);
        dayPicker.setMinValue(1);
        pickers.addView(yearPicker);
        pickers.addView(monthPicker);
        pickers.addView(dayPicker);
        root.addView(pickers);
        NumberPicker.OnValueChangeListener update = (picker, oldVal, newVal) -> refresh();
        yearPicker.setOnValueChangedListener(update);
        monthPicker.setOnValueChangedListener(update);
        dayPicker.setOnValueChangedListener(update);
        setDisplayed(start.getPersianYear(), start.getPersianMonth(), start.getPersianDay());

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(root)
                .setCancelable(cancelable)
                .setPositiveButton(positiveButtonString, null)
                .setNegativeButton(negativeButtonString, null);
        if (todayButtonVisible) builder.setNeutralButton(todayButtonString, null);
        dialog = builder.create();
        dialog.show();
        lastShown = this;

        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positive.setOnClickListener(v -> {
            if (listener != null) listener.onDateSelected(getDisplayedDate());
            dialog.dismiss();
        });
        negative.setOnClickListener(v -> {
            if (listener != null) listener.onDismissed();
            dialog.dismiss();
        });
        Button today = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (today != null) today.setOnClickListener(v -> {
            PersianCalendar now = new PersianCalendar();
            setDisplayed(now.getPersianYear(), now.getPersianMonth(), now.getPersianDay());
        });
        if (hasActionTextColor) {
            positive.setTextColor(actionTextColor);
            negative.setTextColor(actionTextColor);
            if (today != null) today.setTextColor(actionTextColor);
        }
    }

    /** For tests: the dialog most recently shown. */
    public static PersianDatePickerDialog getLastShownDialog() {
        return lastShown;
    }

    /** For tests: turns the pickers to the given Persian date (month 1-based) and presses the positive button. */
    public void pick(int year, int month, int day) {
        setDisplayed(year, month, day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void setDisplayed(int year, int month, int day) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), month));
        dayPicker.setValue(day);
        refresh();
    }

    private void refresh() {
        dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
        PersianCalendar date = getDisplayedDate();
        if (titleType == 1)
            title.setText(date.getPersianDay() + " " + date.getPersianMonthName() + " " + date.getPersianYear());
        else if (titleType == 2)
            title.setText(date.getPersianWeekDayName() + " " + date.getPersianDay() + " " + date.getPersianMonthName() + " " + date.getPersianYear());
    }

    private PersianCalendar getDisplayedDate() {
        PersianCalendar date = new PersianCalendar(initDate != null ? initDate.getTimeInMillis() : System.currentTimeMillis());
        date.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        return date;
    }

    // Esfand has 30 days only in leap years: day 30 of a common year rolls over into the next year.
    private static int daysInMonth(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        PersianCalendar c = new PersianCalendar();
        c.setPersianDate(year, 12, 30);
        return c.getPersianYear() == year ? 30 : 29;
    }
}
