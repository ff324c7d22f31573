/*
 * Runs the runnable held by its DelayedPostTask, reading that field when run is called.
 */
package com.apptimize;

class RunWrappedTask extends Task {
    final DelayedPostTask delayedPostTask;

    RunWrappedTask(DelayedPostTask delayedPostTask) {
        this.delayedPostTask = delayedPostTask;
    }

    @Override
    public void run() {
        this.delayedPostTask.runnable.run();
    }
}
