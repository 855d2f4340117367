package com.taldadex.hamro;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.room.Room;

import com.taldadex.hamro.data.model.AppDatabase;
import com.taldadex.hamro.data.model.ListeningToActivityCallbacks;

/**
 * The application. It opens the local database once and tracks the resumed activity, whether the
 * app is in the foreground, and (through TaldadexLifeCycleObserver) the chat fragment on screen.
 */
public class Hamro extends Application implements ListeningToActivityCallbacks {

    private static Hamro instance;
    private AppDatabase db;

    public static Activity activeActivity;
    public static Fragment currentFragment;
    public static CommonActivity hamroCommAct;
    public boolean isAppInForeground;

    // ---- chat members (connection, cm, connect, send, getLastChats, processMessage) go here ----

    public static Hamro getInstance() {
        return instance;
    }

    /**
     * Builds the database on first use. Queries must run off the main thread.
     */
    public static synchronized AppDatabase getDbConnection() {
        if (instance.db == null) {
            instance.db = Room.databaseBuilder(instance, AppDatabase.class, "Hamro")
                    .addMigrations(AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4, AppDatabase.MIGRATION_4_5)
                    .build();
        }
        return instance.db;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        hamroCommAct = new CommonActivity(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        activeActivity = activity;
        isAppInForeground = true;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        isAppInForeground = false;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (activeActivity == activity) {
            activeActivity = null;
        }
    }
}
