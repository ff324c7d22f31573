/*
 * Runs tasks one at a time on a shared ExecutorService. Each task is wrapped so that, when it
 * finishes or throws, the next queued task is submitted. active holds the task currently handed to
 * the executor.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Runs the tasks handed to it one at a time, in the order they came.
 */
class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    private final ExecutorService executor;
    private Runnable active;

    SerialExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(final Runnable task) {
        tasks.offer(new Task() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // The chain starts here only when nothing is active; otherwise the running wrapper's
        // finally block picks up the new task. For example, three quick calls run A, then B, then
        // C.
        if (active == null) {
            scheduleNext();
        }
    }

    synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            executor.execute(active);
        }
    }
}
