package com.apptimize;

/** An object whose state is mirrored to other processes and compared there by checksum. */
public interface Lifecycle {
    long computeChecksum();

    void onStop();

    void onPause();

    default void onResume() {
    }

    default void onDestroy() {
    }

    default void update() {
    }
}
