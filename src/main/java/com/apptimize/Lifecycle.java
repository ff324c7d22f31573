package com.apptimize;

/** An object whose state is mirrored to other processes and compared there by checksum. */
public interface Lifecycle {
    /**
     * Equal mirrored state in two processes must give equal checksums.
     */
    long computeChecksum();

    default void onStop() {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void onDestroy() {
    }

    default void update() {
    }
}
