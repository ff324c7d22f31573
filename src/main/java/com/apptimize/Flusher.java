package com.apptimize;

/**
 * Asks, from the app's main thread, that the library send what it holds.
 */
final class Flusher {
    Flusher() {}

    void flush() {
        ThreadHelper.runAndWait(new FlushTask(this));
    }
}
