package com.apptimize;

/**
 * Runs a task on another thread, logging instead of throwing its faults.
 */
class RunnableTask implements Runnable {
    private static final String TAG = RunnableTask.class.getSimpleName();

    private final Task task;

    RunnableTask(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The Dispatcher runs the task under this class's tag.
        Dispatcher.dispatch(TAG, task);
    }
}
