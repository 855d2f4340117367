/*
 * Redeclares the seven Application.ActivityLifecycleCallbacks hooks with their nullability
 * annotations and adds nothing else. An implementer therefore supplies every lifecycle hook, and
 * each hook receives the activity whose state changed.
 */
package com.taldadex.hamro.data.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

public interface ListeningToActivityCallbacks extends Application.ActivityLifecycleCallbacks {
    @Override
    void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState);

    @Override
    void onActivityStarted(@NonNull Activity activity);

    @Override
    void onActivityResumed(@NonNull Activity activity);

    @Override
    void onActivityPaused(@NonNull Activity activity);

    @Override
    void onActivityStopped(@NonNull Activity activity);

    @Override
    void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState);

    @Override
    void onActivityDestroyed(@NonNull Activity activity);
}
