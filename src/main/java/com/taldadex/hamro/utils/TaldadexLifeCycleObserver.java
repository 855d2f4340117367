/*
 * Keeps the shared Hamro.currentFragment pointing at whichever chat or inbox screen is live. A
 * ChatFragment or InboxFragment becomes current on create, start or resume; any other event clears
 * the pointer only when it still refers to that screen. Screens are matched by simple class name,
 * and every other lifecycle owner is ignored.
 */
package com.taldadex.hamro.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.taldadex.hamro.ChatFragment;
import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.InboxFragment;

public class TaldadexLifeCycleObserver implements LifecycleEventObserver {
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if(source.getClass().getSimpleName().equals("ChatFragment")) {
            switch (event) {
                case ON_CREATE:
                case ON_START:
                case ON_RESUME:
                    Hamro.currentFragment = (ChatFragment) source;
                    // Returning ends handling here, since a source with this simple name cannot
                    // also match the inbox check below.
                    return;
                default:
                    // Another screen may already have taken its place.
                    if (Hamro.currentFragment == source)
                        Hamro.currentFragment = null;
                    break;
            }
        }
        if(source.getClass().getSimpleName().equals("InboxFragment")) {
            switch (event) {
                case ON_CREATE:
                case ON_START:
                case ON_RESUME:
                    // Unlike the chat branch this breaks, but the method ends after the switch
                    // either way.
                    Hamro.currentFragment = (InboxFragment) source;
                    break;
                default:
                    // The inbox or its chats tab, unless another screen has taken their place.
                    if (Hamro.currentFragment == source || (Hamro.currentFragment != null && Hamro.currentFragment.getParentFragment() == source))
                        Hamro.currentFragment = null;
                    break;
            }
        }
    }
}
