package com.apptimize;

/**
 * A task together with the thread that is running it, if any.
 */
class SynchronizedWrapper {
    final Task runnable;
    /**
     * Unlike runnable, this field can change after construction.
     */
    Thread runningThread;

    SynchronizedWrapper(Task runnable) {
        this.runnable = runnable;
    }
}
