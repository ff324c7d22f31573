/*
 * Supplies an ApptimizeVar by running a VarReadTask, given this loader, through
 * ThreadHelper.runAndWait and returning what the task stored in the reference, or null if it
 * stored nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeVarLoader extends CachedValueProvider<ApptimizeVar> {
    final ApptimizeVar apptimizeVar;

    /**
     * Creates an ApptimizeVarLoader for the provided ApptimizeVar.
     */
    ApptimizeVarLoader(ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar get() {
        AtomicReference<ApptimizeVar> value = new AtomicReference<>();
        ThreadHelper.runAndWait(new VarReadTask(this, value));
        return value.get();
    }
}
