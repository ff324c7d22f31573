/*
 * Holds static executors that are built once, when the class is first used. The background pool
 * comes from ExecutorProvider; the scheduler, callbacks and serial executors each run on one
 * daemon thread.
 */
package com.apptimize;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's shared executors.
 */
final class ThreadPools {
    static final ExecutorService background = new ExecutorProvider().get();
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(daemon());
    static final ExecutorService callbacks = Executors.newSingleThreadExecutor(daemon());
    static final Executor serial = Executors.newSingleThreadExecutor(daemon());

    /**
     * Daemon threads do not keep the JVM alive, so an idle single-thread executor never holds the
     * process open.
     */
    private static ThreadFactory daemon() {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
