/*
 * Runs tasks on the main looper's handler, either by posting them or by blocking the calling
 * thread until the task has run there. A blocking run rethrows whatever the task threw.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs tasks on the app's main thread.
 */
class ThreadHelper {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    static void post(Task task) {
        handler.post(task);
    }

    /**
     * Runs the task on the main thread and returns once it has run.
     */
    static void runAndWait(Task task) {
        // On the main thread the task runs inline, because posting it and blocking in get would
        // deadlock: the looper could not run the task while it waits.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        FutureTask<Void> future = new FutureTask<>(task, null);
        handler.post(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            // An interrupt ends the wait without any assurance that the task has run, since it may
            // still run later; the interrupt flag is restored for the caller.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Runtime exceptions and errors are rethrown as they were; a checked cause is wrapped
            // in a RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
