/*
 * Adapts activity lifecycle callbacks to the monitor it was built with, forwarding only creation
 * and start to the monitor's matching handlers.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter implements ActivityListener {
    final ActivityMonitor owner;

    ActivityLifecycleAdapter(ActivityMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        owner.handleActivityCreated(activity);
    }

    /**
     * The save-state, pause, resume, stop and destroy callbacks are empty, so the monitor never
     * hears about them through this adapter.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        owner.handleActivityStarted(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
