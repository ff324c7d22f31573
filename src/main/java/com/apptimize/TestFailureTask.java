package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Runs the lookup's code-block test (its baseline when the SDK does not run) and keeps what it threw. */
class TestFailureTask extends Task {
    final TestFailureLookup lookup;
    final AtomicReference<RuntimeException> exception;

    TestFailureTask(TestFailureLookup lookup, AtomicReference<RuntimeException> exception) {
        this.lookup = lookup;
        this.exception = exception;
    }

    @Override
    public void run() {
        // Without a session the static runner is used instead. Its result goes into the same
        // reference as on the session path.
        if (Apptimize.session == null) {
            exception.set(ApptimizeSession.runTestMethod(lookup.test, null, lookup.testName, null));
            return;
        }
        exception.set(Apptimize.session.runTest(lookup.testName, lookup.test));
    }
}
