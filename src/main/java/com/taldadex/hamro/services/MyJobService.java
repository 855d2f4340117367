/*
 * Runs as a WorkManager Worker that refreshes USER_ID and CHAT_PASSWORD through ca and loads the
 * last chats via Hamro. It then connects and sends once if needed, and loops calling Hamro.connect
 * and Hamro.send until the worker is stopped. Connection state lives in Hamro's static fields,
 * which this worker reads and resets. Any exception ends the run with Result.retry().
 */
package com.taldadex.hamro.services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.Hamro;

/**
 * A {@link Worker} that keeps the chat connection alive and sending.
 */
public class MyJobService extends Worker {

    private static final String TAG = "MyJobService";
    Context context;
    CommonActivity ca;
    /**
     * Static, so these are shared by every instance and overwritten at the start of each run.
     */
    private static String USER_ID="";
    private static String CHAT_PASSWORD="";

    public MyJobService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
        // Read once at construction; if Hamro.hamroCommAct is null then, the first call in doWork
        // throws and the run returns retry.
        this.ca=Hamro.hamroCommAct;
    }

    private boolean isAppOnForeground() {
        return Hamro.getInstance().isAppInForeground;
    }

    private Activity activeActivity() {
        return Hamro.getInstance().activeActivity;
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        System.out.println("----------------onStartJob----------------");
        Log.d(TAG, "-----------onStartJob--------------");
        try {
            USER_ID = ca.getUserId_2();
            CHAT_PASSWORD = ca.getUserData("CHAT_PASSWORD", "");

            Hamro.getLastChats();
            if (Hamro.connection == null)
                Hamro.connect();
            // The first send happens only when the connection exists, is connected and
            // authenticated, and Hamro.cm is still null.
            if (Hamro.connection != null && Hamro.connection.isConnected() && Hamro.connection.isAuthenticated()) {
                if (Hamro.cm == null)
                    Hamro.send(Hamro.connection);
            }
            try {
                // The loop ends once WorkManager stops the worker and the connection closes. An
                // exception from connect or send returns retry so WorkManager schedules the worker
                // again.
                while (!isStopped()) {
                    Hamro.connect();
                    Hamro.send(Hamro.connection);
                }
                return ListenableWorker.Result.success();
            } catch (Exception e) {
                e.printStackTrace();
                return ListenableWorker.Result.retry();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Clearing Hamro.cm means the next run's authenticated check will call send again.
            Hamro.cm = null;
            return ListenableWorker.Result.retry();
        }
    }
}
