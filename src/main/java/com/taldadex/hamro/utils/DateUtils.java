package com.taldadex.hamro.utils;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class Date Tools
 */
public class DateUtils {

    /**
     *
     * @return NOW in UTC Date
     */
    public static Date getNow() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date d = new Date();
        cal.setTime(d);

        return cal.getTime();
    }

    /**
     * Convert a Date to a pretty Date string
     *
     * @param dt
     * @return Pretty Date
     */
    public static String getPrettyDate(Date dt) {
        String out = null;
        if (dt != null)
            out = new SimpleDateFormat("E dd MMM yyyy", Locale.ENGLISH).format(dt);
        return out;

    }

    public static String getPrettyDateSlash(Date dt) {
        String out = null;
        if (dt != null)
            out = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(dt);
        return out;
    }

    public static String getPersianDate(Date dt) {
        String out = null;
        if (dt != null){
            PersianCalendar persianCalendar = new PersianCalendar();
            persianCalendar.setTime(dt);
            out = persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay();
        }
        return out;
    }

    /**
     * Convert a Date to a pretty DateTime string
     *
     * @param dt
     * @return Pretty DateTime Slash format: dd/MM/yyyy HH:mm
     */
    public static String getPrettyDateTimeSlash(Date dt) {
        String out = null;
        if (dt != null)
            out = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(dt);
        return out;
    }

    public static String getTodaySimple(String sep) {
        String dateFormat = "yyyy" + sep + "MM" + sep + "dd";
        return new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(new Date());
    }


    /**
     *
     * @param date String
     * @return UTC date by input string
     */
    public static Date getDate(String date) {
        if (date == null)
            return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(format.parse(date));

            return cal.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *
     * @param date
     * @param hour
     * @param minute
     * @return TimeStamp from Date with Set Time of Day
     */
    public static Long getDate(Date date, Integer hour, Integer minute) {
        if (date == null)
            return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
            TimeZone timeZone = TimeZone.getTimeZone("Iran");
            Calendar  cal = Calendar.getInstance(timeZone);
            Calendar newCal = Calendar.getInstance(timeZone);
            cal.setTime(date);
            newCal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),hour,minute,0);
            return newCal.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     *
     * @param date String
     * @return UTC date by input string
     */
    public static Date getDateSimple(String date) {
        try{
            SimpleDateFormat format = new SimpleDateFormat("dd/mm/yyyy", Locale.ENGLISH);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.set(Integer.valueOf(date.split("/")[2]), Integer.valueOf(date.split("/")[1]) - 1, Integer.valueOf(date.split("/")[0]));
            return cal.getTime();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     *
     * @param time String
     * @return UTC date by input string
     */
    public static Date getTimeSimple(String time) {
        try{
            if(time.length()==0)
                return null;
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time.split(":")[0]));
            cal.set(Calendar.MINUTE, Integer.valueOf(time.split(":")[1]));
            return cal.getTime();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     *
     * @param date compressed with "Dash"
     * @return UTC date by input string
     */
    public static Date getDateFromShortDate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(format.parse(date));

            return cal.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Convert Input to Timestamp
     *
     * @param dt
     * @return Timestamp of the given date
     */
    public static Timestamp getTimeStampFromDate(Date dt) {
        return new Timestamp(dt.getTime());
    }

    /**
     * Check if time is elapsed and return the elapsed, superior or inferior
     *
     * @param date    of the beginning of activity
     * @param elapsed time to check at wich moment exactly
     * @return time elapsed, inf, or sup
     */
    public static Long checkTimeElapsed(Date date, Integer elapsed) {
        if (date == null || elapsed == null)
            return null;

        Date currentDate = DateUtils.getNow();
        Long diff = currentDate.getTime() - date.getTime();
        Long elapsedTime = diff / ONE_SECOND;
        return (elapsedTime < elapsed ? elapsedTime : elapsed);
    }

    private static final Long ONE_SECOND = 1000L;
}
