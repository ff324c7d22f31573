package com.apptimize;

/**
 * Hands on the windows (popups, dialogs) that are added to or removed from the app.
 * Finding them needs method hooks, so nothing reports them where hooks are unavailable.
 */
class ActivityDispatcher {
    ActivityDispatcher(ActivityTracker2 scheduler, LifecycleController controller) {
    }

    void setListener(ViewStateListener listener) {
    }
}
