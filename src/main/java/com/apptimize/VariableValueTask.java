/*
 * Asks the running session for the current value of the lookup's variable and stores it in the
 * shared reference. With no session, it logs a release warning and leaves the reference untouched.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the value of the lookup's variable. */
class VariableValueTask extends Task {
    private static final String TAG = VariableValueTask.class.getSimpleName();
    final VariableValueLookup loader;
    final AtomicReference<Object> value;

    VariableValueTask(VariableValueLookup loader, AtomicReference<Object> value) {
        this.loader = loader;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.session == null) {
            Logger.logReleaseWarning(Apptimize.logTag, TAG);
            return;
        }
        value.set(Apptimize.session.getValue(loader.apptimizeVar));
    }
}
