/*
 * Copies the active app key of the global session into the shared reference; with no session it
 * logs a warning and leaves the reference untouched.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the active app key. */
class StringFetchTask extends Task {
    private static final String TAG = StringFetchTask.class.getSimpleName();
    final AtomicReference<String> value;

    StringFetchTask(AtomicReference<String> value) {
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.session == null) {
            Logger.logReleaseWarning(Apptimize.logTag, TAG);
            return;
        }
        value.set(Apptimize.session.getActiveAppKey());
    }
}
