/*
 * Copies the loader's ApptimizeVar into the shared reference, but only while a session exists.
 * Otherwise it logs a release warning and the reference keeps its earlier value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Hands out the loader's variable once the SDK runs. */
class VarReadTask extends Task {
    private static final String TAG = VarReadTask.class.getSimpleName();
    final ApptimizeVarLoader loader;
    final AtomicReference<ApptimizeVar> value;

    VarReadTask(ApptimizeVarLoader loader, AtomicReference<ApptimizeVar> value) {
        this.loader = loader;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.session == null) {
            Logger.logReleaseWarning(Apptimize.logTag, TAG);
            return;
        }
        value.set(loader.apptimizeVar);
    }
}
