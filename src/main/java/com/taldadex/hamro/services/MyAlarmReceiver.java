/*
 * Each onReceive starts XMPPJobService through Context.startService with one string extra, keeping
 * no state beyond its two public constants.
 */
package com.taldadex.hamro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarmReceiver extends BroadcastReceiver {
    // Triggered by the alarm (starts the service to run task)
    public static final String ACTION = "com.codepath.example.servicesdemo.alarm";
    public static final int REQUEST_CODE = 12345;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, XMPPJobService.class);
        i.putExtra("foo", "bar");
        context.startService(i);
    }
}
