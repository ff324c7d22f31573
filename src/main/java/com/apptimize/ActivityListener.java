package com.apptimize;

import android.app.Activity;

/**
 * The activity lifecycle events that HookSource hands on; a listener overrides those it follows.
 */
public interface ActivityListener {
    default void onActivityCreated(Activity activity) {
    }

    default void onActivitySaveInstanceState(Activity activity) {
    }

    default void onActivityStarted(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void onActivityStopped(Activity activity) {
    }

    default void onActivityDestroyed(Activity activity) {
    }
}
