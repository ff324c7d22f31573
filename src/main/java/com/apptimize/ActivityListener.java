package com.apptimize;

import android.app.Activity;

/**
 * The activity lifecycle events that HookSource hands on.
 */
public interface ActivityListener {
    void onActivityCreated(Activity activity);

    void onActivitySaveInstanceState(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
