package com.apptimize;

import android.app.Activity;

/**
 * Receives the app's foreground and background transitions.
 */
public interface ActivityCallbacks {
    void onAppLaunched(Activity activity);

    void onAppResumed(Activity activity);

    void onAppStopped();
}
