/*
 * Reads a boolean variable of the loader's name from the session into a shared AtomicBoolean;
 * without a session it logs a warning and leaves the value as it was.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/** Reads whether the feature flag of the loader's name is on. */
class BooleanReadTask extends Task {
    private static final String TAG = BooleanReadTask.class.getSimpleName();
    final BooleanValueLoader loader;
    final AtomicBoolean value;

    BooleanReadTask(BooleanValueLoader loader, AtomicBoolean value) {
        this.loader = loader;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.session == null) {
            Logger.logReleaseWarning(Apptimize.logTag, TAG);
            return;
        }
        // The variable counts as on only when the session returns Boolean.TRUE; null or any other
        // value gives false, as does the declared default of false.
        value.set(Boolean.TRUE.equals(Apptimize.session.getValue(new ApptimizeVar<Boolean>(loader.name, "boolean", null, Boolean.FALSE))));
    }
}
