/*
 * Reads one user-attribute override from the running session into an AtomicReference shared with
 * the caller, who reads it after the task has run. When the log gate takes the call or no session
 * exists, the reference keeps whatever it held before.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads one user attribute of the running session on the SDK thread.
 */
class AttributeLookupTask extends Task {
    final AttributeLookup lookup;
    final AtomicReference<Object> result;

    AttributeLookupTask(AttributeLookup lookup, AtomicReference<Object> result) {
        this.lookup = lookup;
        this.result = result;
    }

    @Override
    public void run() {
        // A true return from the log gate ends the task before the session is touched.
        if (Apptimize.logGate != null && Apptimize.logGate.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, lookup.attributeName)) {
            return;
        }
        if (Apptimize.session == null) {
            Logger.logReleaseWarning(Apptimize.logTag, lookup.attributeName);
            return;
        }
        // The value is looked up in the USER_ATTRIBUTES namespace under the attribute's own name.
        result.set(Apptimize.session.getOverrideValue(KeyNamespace.USER_ATTRIBUTES, lookup.attributeName));
    }
}
