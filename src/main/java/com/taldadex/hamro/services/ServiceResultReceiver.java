package com.taldadex.hamro.services;

import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the results a background service sends back to the screen that started it.
 */
public class ServiceResultReceiver extends ResultReceiver {

    public ServiceResultReceiver(Handler handler) {
        super(handler);
    }
}
