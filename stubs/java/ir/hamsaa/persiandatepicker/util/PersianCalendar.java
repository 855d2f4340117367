// Stand-in for the Persian date picker library's PersianCalendar (not served): a GregorianCalendar that also reads and sets the Solar Hijri date.
package ir.hamsaa.persiandatepicker.util;

import java.util.GregorianCalendar;

/**
 * Stores only the Gregorian fields inherited from GregorianCalendar and turns them into a Solar
 * Hijri year, month and day by integer day counts. setPersianDate runs the reverse count and
 * writes the result back through set, so the Gregorian fields stay the single source for every
 * getter.
 */
public class PersianCalendar extends GregorianCalendar {
    private static final long serialVersionUID = 1L;
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    public PersianCalendar() {
        super();
    }

    public PersianCalendar(long millis) {
        super();
        setTimeInMillis(millis);
    }

    // The Persian fields are derived from the Gregorian ones on every read, so they always follow the time.
    private int[] persian() {
        return gregorianToJalali(get(YEAR), get(MONTH) + 1, get(DAY_OF_MONTH));
    }

    public int getPersianYear() {
        return persian()[0];
    }

    /** 1-based: Farvardin is 1. */
    public int getPersianMonth() {
        return persian()[1];
    }

    public int getPersianDay() {
        return persian()[2];
    }

    public String getPersianMonthName() {
        return MONTH_NAMES[getPersianMonth() - 1];
    }

    public String getPersianWeekDayName() {
        switch (get(DAY_OF_WEEK)) {
            case SATURDAY: return "شنبه";
            case SUNDAY: return "یک\u200cشنبه";
            case MONDAY: return "دوشنبه";
            case TUESDAY: return "سه\u200cشنبه";
            case WEDNESDAY: return "چهارشنبه";
            case THURSDAY: return "پنج\u200cشنبه";
            default: return "جمعه";
        }
    }

    public String getPersianLongDate() {
        return getPersianWeekDayName() + "  " + getPersianDay() + "  " + getPersianMonthName() + "  " + getPersianYear();
    }

    /** Month is 1-based; the time of day is kept. */
    public void setPersianDate(int year, int month, int day) {
        int[] g = jalaliToGregorian(year, month, day);
        set(g[0], g[1] - 1, g[2]);
    }

    // Day-count conversion with 33-year cycles (month 1-based both ways).
    private static int[] gregorianToJalali(int gy, int gm, int gd) {
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm, jd;
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }

    private static int[] jalaliToGregorian(int jy, int jm, int jd) {
        jy += 1595;
        long days = -355668 + 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = (int) days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] monthDays = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > monthDays[gm]) gd -= monthDays[gm++];
        return new int[]{(int) gy, gm + 1, gd};
    }
}
