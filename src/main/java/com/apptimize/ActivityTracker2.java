/*
 * Two paths onto the main thread: Tasks go straight to the handler, while ActivityCallbacks
 * collect in pending and run only when runPending finds a current activity. post also queues a
 * SchedulerTask, and expectActivity drains pending as soon as an activity becomes current. current
 * is a weak reference, so once the activity is removed or collected, callbacks wait again. pending
 * has its own lock because callbacks may be posted from any thread.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs view work on the main thread; callbacks that need an activity wait until one is current.
 */
public class ActivityTracker2 {
    static final Handler handler = new Handler(Looper.getMainLooper());

    private WeakReference<Activity> current = new WeakReference<Activity>(null);
    private final List<ActivityCallback> pending = new ArrayList<ActivityCallback>();

    public void verifyThread() {
        if (!AppUtils.isMainThread()) {
            throw new IllegalStateException();
        }
    }

    public void verifyActivity(Activity activity) {
        // Fails for null and for any activity other than the current one, including when the
        // current one has been collected.
        if (activity == null || activity != current.get()) {
            throw new IllegalStateException();
        }
    }

    public void setCurrentActivity(Activity activity) {
        new ActivityPostTask(this, activity).run();
    }

    /**
     * Sets current and then drains, so callbacks queued while no activity was current run against
     * the new one.
     */
    static void expectActivity(ActivityTracker2 tracker, Activity activity) {
        tracker.current = new WeakReference<Activity>(activity);
        tracker.runPending();
    }

    public void removeActivity(Activity activity) {
        // Only the current activity is cleared; removing an older one leaves current alone.
        if (current.get() == activity) {
            current = new WeakReference<Activity>(null);
        }
    }

    public void post(ActivityCallback callback) {
        synchronized (pending) {
            pending.add(callback);
        }
        handler.post(new SchedulerTask(this, null));
    }

    public void post(Task task) {
        handler.post(task);
    }

    public void schedule(Task task) {
        handler.post(new SchedulerTask(this, task));
    }

    public void schedule(ActivityCallback callback) {
        post(callback);
    }

    public void enqueue(Task task) {
        post(new RunnableCallback(this, task));
    }

    /**
     * Drops queued callbacks without running them.
     */
    public void flush() {
        synchronized (pending) {
            pending.clear();
        }
    }

    final void runTask(Task task) {
        if (task != null) {
            task.run();
        }
        runPending();
    }

    /**
     * With no current activity callbacks stay queued for a later drain. The snapshot is taken and
     * cleared under the lock, then run outside it so other threads can keep posting; anything
     * posted meanwhile waits for the next drain.
     */
    private void runPending() {
        Activity activity = current.get();
        if (activity == null) {
            return;
        }
        List<ActivityCallback> callbacks;
        synchronized (pending) {
            callbacks = new ArrayList<ActivityCallback>(pending);
            pending.clear();
        }
        for (ActivityCallback callback : callbacks) {
            new ActivityTaskRunner(this, callback, activity).run();
        }
    }

    public void beforeSerialize() {
        verifyThread();
    }

    public void beforeApply() {
        verifyThread();
    }

    /**
     * Both run the task through the view's own message queue.
     */
    public void postApply(View view, Task task) {
        view.post(task);
    }

    public void postLayout(View view, Task task) {
        view.post(task);
    }
}
