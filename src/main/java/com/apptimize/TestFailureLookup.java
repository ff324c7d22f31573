/*
 * Obtains a RuntimeException for a named test by running a TestFailureTask through
 * ThreadHelper.runAndWait. It returns whatever exception the task left in the shared reference,
 * which the caller then receives.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class TestFailureLookup extends CachedValueProvider<RuntimeException> {
    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    TestFailureLookup(
            final ApptimizeTest test,
            final String testName,
            final ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException get() {
        // Starts unset, so get returns null unless the task stores an exception.
        final AtomicReference<RuntimeException> exception =
                new AtomicReference<RuntimeException>();

        ThreadHelper.runAndWait(
            new TestFailureTask(this, exception));

        return exception.get();
    }
}
