/*
 * Sets the guarded runner's ready flag while holding its lock, then runs the wrapped runnable.
 */
package com.apptimize;

class MarkRunnableTask extends Task {
    final GuardedRunner guardedRunner;

    MarkRunnableTask(GuardedRunner guardedRunner) {
        this.guardedRunner = guardedRunner;
    }

    @Override
    public void run() {
        synchronized (guardedRunner.lock) {
            guardedRunner.ready = true;
        }

        // Runs after the synchronized block ends, so the runnable does not hold the lock.
        guardedRunner.runnable.run();
    }
}
