/*
 * Reads the enrolled tests' info from the running session into the reference the caller passed in.
 * With no session, it logs a release warning and leaves the reference holding whatever it held
 * before.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the info of the enrolled tests. */
class TestInfoReadTask extends Task {
    private static final String TAG = TestInfoReadTask.class.getSimpleName();
    final AtomicReference<Map<String, ApptimizeTestInfo>> value;

    TestInfoReadTask(AtomicReference<Map<String, ApptimizeTestInfo>> value) {
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.session == null) {
            Logger.logReleaseWarning(Apptimize.logTag, TAG);
            return;
        }
        value.set(Apptimize.session.getTestInfo());
    }
}
