package com.apptimize;

/** Told when the session has processed new experiment state. */
public interface SourceListener {
    /**
     * No state is passed with the call.
     */
    void onScheduled();
}
