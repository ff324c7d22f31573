package com.apptimize;

/**
 * Base of the SDK's units of work, posted to executors, dispatchers and the main thread.
 */
public abstract class Task implements Runnable {
    /**
     * Static, so shared by every task.
     */
    static int count;
    static int counter;
    static int flowState;

    @Override
    public abstract void run();
}
