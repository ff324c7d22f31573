/*
 * A process-wide ring of at most 200 formatted lines; when it is full, the oldest line is dropped
 * before a new one is added.
 */
package com.apptimize;

import java.util.ArrayDeque;

/**
 * Keeps the library's most recent log lines.
 */
class LogCollector {
    private static final int CAPACITY = 200;
    private static final ArrayDeque<String> lines = new ArrayDeque<String>();

    static synchronized void record(Object level, String tag, String message, Throwable throwable) {
        if (lines.size() == CAPACITY) {
            lines.removeFirst();
        }
        // For example, level D, tag Net, message "sent" and no throwable give "D/Net: sent".
        lines.addLast(level + "/" + tag + ": " + message + (throwable != null ? " " + throwable : ""));
    }
}
