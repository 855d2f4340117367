package com.taldadex.hamro;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts each test without the snackbar an earlier test left on screen. Material's SnackbarManager
 * is one for the process, and Robolectric drops the earlier test's pending messages with its looper,
 * so that snackbar would never time out and each new one would wait behind it, held only weakly.
 */
public class SnackbarReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
