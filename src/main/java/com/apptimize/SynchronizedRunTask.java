/*
 * Runs the wrapper's runnable while holding this task's lock. While it runs, the wrapper's
 * runningThread field holds the current thread, and the global EventTracker, if set, gets begin
 * and end notifications around the call.
 */
package com.apptimize;

class SynchronizedRunTask extends Task {
    final SynchronizedWrapper wrapper;

    SynchronizedRunTask(SynchronizedWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        synchronized (this) {
            // The previous runningThread is saved and restored in finally. A nested run therefore
            // hands back the outer thread instead of clearing the field, even if the runnable
            // throws.
            final Thread runningThread = this.wrapper.runningThread;
            this.wrapper.runningThread = Thread.currentThread();
            try {
                if (EventTracker.tracker != null) {
                    EventTracker.tracker.beginTask(this.wrapper.runnable);
                }
                this.wrapper.runnable.run();
            }
            finally {
                if (EventTracker.tracker != null) {
                    EventTracker.tracker.endTask();
                }
                this.wrapper.runningThread = runningThread;
            }
        }
    }
}
