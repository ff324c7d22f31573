package com.apptimize;

import android.os.Handler;

/**
 * Runs tasks so that a fault in one is logged instead of breaking the thread that runs it.
 */
class Dispatcher {
    private static final String TAG = Dispatcher.class.getSimpleName();

    static void dispatch(String tag, Task task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.logErrorThrowable(tag, task.getClass().getSimpleName(), e);
        }
    }

    static void post(Handler handler, Task task) {
        post(handler, task, TAG);
    }

    static void post(Handler handler, final Task task, final String tag) {
        handler.post(new Task() {
            @Override
            public void run() {
                dispatch(tag, task);
            }
        });
    }
}
