/*
 * Forwards app lifecycle callbacks to a delegate only while the guard is null or not enabled. Each
 * callback checks the guard before forwarding and again afterward. If the guard became enabled
 * during the delegate's call, ApptimizeBootstrap.start() runs. A null guard forwards every
 * callback and never starts the bootstrap.
 */
package com.apptimize;

import android.app.Activity;

class GuardedLifecycleListener implements ActivityCallbacks {

    private final ConfigCache guard;
    private final ActivityCallbacks delegate;

    public GuardedLifecycleListener(ConfigCache guard, ActivityCallbacks delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onAppStopped() {
        if (guard != null && guard.isEnabled()) {
            return;
        }
        delegate.onAppStopped();
        if (guard != null && guard.isEnabled()) {
            ApptimizeBootstrap.start();
        }
    }

    @Override
    public void onAppLaunched(Activity activity) {
        if (guard != null && guard.isEnabled()) {
            return;
        }
        delegate.onAppLaunched(activity);
        if (guard != null && guard.isEnabled()) {
            ApptimizeBootstrap.start();
        }
    }

    @Override
    public void onAppResumed(Activity activity) {
        if (guard != null && guard.isEnabled()) {
            return;
        }
        delegate.onAppResumed(activity);
        if (guard != null && guard.isEnabled()) {
            ApptimizeBootstrap.start();
        }
    }

}
