/*
 * Callback pair for the app starting and for each activity starting.
 */
package com.apptimize;

import android.app.Activity;

public interface LifecycleCallback
    {
        void onStart();

        void onActivityStart(Activity activity);
    }
