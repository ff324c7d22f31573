package com.apptimize;

/**
 * Receives the answer to a flush request.
 */
public interface ApptimizeListener2 {
    void onFlush();

    void onAccepted();

    void onRejected();
}
