/*
 * Keeps a set of test/variant/flag strings and logs each one the first time record sees it; record
 * does nothing until start has been called.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/** Remembers which test runs (test, variant, flag) were already handed to the tracking hooks. */
class InstantUpdateTracker {
    private static final String TAG = InstantUpdateTracker.class.getSimpleName();
    private final Set<String> recorded = new HashSet<>();
    private boolean started;

    InstantUpdateTracker() {
    }

    synchronized void start() {
        started = true;
    }

    static String entry(ApptimizeTestInfo info, Boolean flag) {
        // For example test A, variant B and flag true give "A/B/true"; a null flag gives
        // "A/B/null".
        return info.getTestName() + "/" + info.getEnrolledVariantName() + "/" + flag;
    }

    synchronized void record(Set<String> entries) {
        if (!started) {
            return;
        }
        for (String entry : entries) {
            // Set.add returns false for a duplicate, so each entry is logged only once for the
            // life of the object.
            if (recorded.add(entry)) {
                Logger.logVerbose(TAG, entry);
            }
        }
    }
}
