/*
 * Lets at most one scheduled run be pending. runDelayed clears ready under the lock and schedules
 * a MarkRunnableTask. Calls made while ready is false return at once.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task once after a delay; while a run is pending, further requests are ignored.
 */
public class GuardedRunner {
    final Object lock = new Object();
    boolean ready = true;
    final Task runnable;
    private final ScheduledExecutorService executor;

    GuardedRunner(ScheduledExecutorService executor, Task runnable) {
        this.executor = executor;
        this.runnable = runnable;
    }

    public void runNow() {
        runDelayed(0L);
    }

    public void runDelayed(long delayMs) {
        synchronized (lock) {
            if (!ready) {
                return;
            }
            // Clearing the flag inside the lock means two racing callers cannot both schedule;
            // nothing in this class sets it back.
            ready = false;
        }
        executor.schedule(new MarkRunnableTask(this), delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Same as runDelayed; the delay is in milliseconds.
     */
    public void schedule(long delayMs) {
        runDelayed(delayMs);
    }
}
