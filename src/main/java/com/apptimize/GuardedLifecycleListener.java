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
    public void onStop() {
        if (guard != null && guard.isEnabled()) {
            return;
        }
        delegate.onStop();
        if (guard != null && guard.isEnabled()) {
            Bootstrap.start();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (guard != null && guard.isEnabled()) {
            return;
        }
        delegate.onPause(activity);
        if (guard != null && guard.isEnabled()) {
            Bootstrap.start();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (guard != null && guard.isEnabled()) {
            return;
        }
        delegate.onResume(activity);
        if (guard != null && guard.isEnabled()) {
            Bootstrap.start();
        }
    }

}
