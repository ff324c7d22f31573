package com.apptimize;

/**
 * Hands on the windows (popups, dialogs) that are added to or removed from the app.
 * Finding them needs method hooks, so nothing reports them where hooks are unavailable.
 */
class ActivityDispatcher {
    private final ActivityTracker2 scheduler;
    private final LifecycleController controller;
    private ViewStateListener listener;

    ActivityDispatcher(ActivityTracker2 scheduler, LifecycleController controller) {
        this.scheduler = scheduler;
        this.controller = controller;
    }

    void setListener(ViewStateListener listener) {
        this.listener = listener;
    }
}
