package com.apptimize;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Debug trace of the SDK's work: the task or callback that runs on each thread, and notes
 * such as listener calls, written to the log. It records only while a tracker is installed.
 */
final class EventTracker {
    private static final String TAG = EventTracker.class.getSimpleName();

    static EventTracker tracker;

    private final ThreadLocal<Deque<Object>> running = new ThreadLocal<Deque<Object>>() {
        @Override
        protected Deque<Object> initialValue() {
            return new ArrayDeque<>();
        }
    };

    static void track(String message) {
        EventTracker current = tracker;
        if (current != null) {
            Logger.logDebug(TAG, message + " [" + current.running.get().peek() + "]");
        }
    }

    static String tagFor(Object source) {
        return source.getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(source));
    }

    void beginTask(Object task) {
        running.get().push(task);
    }

    void endTask() {
        running.get().poll();
    }
}
