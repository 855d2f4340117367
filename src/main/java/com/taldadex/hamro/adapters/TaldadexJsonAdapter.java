/*
 * A Moshi adapter for Date values. Reading turns a JSON string into a Date through
 * DateUtils.getDate, and writing emits the Date's toString text.
 */
package com.taldadex.hamro.adapters;

import com.taldadex.hamro.utils.DateUtils;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TaldadexJsonAdapter {
     private SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());

    @FromJson
    public Date fromJson(String dt) throws IOException {

        return DateUtils.getDate(dt);
    }

    @ToJson
    public String toJson(Date dt) throws IOException {

        // Date.toString gives the form "EEE MMM dd HH:mm:ss zzz yyyy".
        return dt.toString();
    }
}
