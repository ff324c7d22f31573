package com.apptimize;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * The running environment handed around with the LifecycleController: the clock, the session,
 * the versions, and the runners and executors that tasks go to.
 */
public class SchedulerFactory {
    static final String SDK_VERSION = "1.0";

    private final Context context;
    /**
     * A new id for each instance, so each factory is its own session.
     */
    private final String sessionId = UUID.randomUUID().toString();
    private Clock clock = new Clock();

    public SchedulerFactory(Context context) {
        // Keeps the application context rather than the one passed in, so an activity is not held.
        this.context = context.getApplicationContext();
    }

    void setClock(Clock clock) {
        this.clock = clock;
    }

    GuardedRunner createRunner(Task task) {
        return new GuardedRunner(ThreadPools.scheduler, task);
    }

    String getSdkVersion() {
        return SDK_VERSION;
    }

    String getAppVersion() {
        return AppUtils.getAppVersionName(context);
    }

    void execute(Executor executor, Task task) {
        executor.execute(new RunnableTask(task));
    }

    String getSessionId() {
        return sessionId;
    }

    long getTimestamp() {
        // Timestamps come from the clock's synced time; setClock swaps that source.
        return clock.getSyncedTime();
    }
}
