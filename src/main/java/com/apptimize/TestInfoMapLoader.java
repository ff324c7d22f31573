/*
 * Supplies a map of test info keyed by string by running a TestInfoReadTask through
 * ThreadHelper.runAndWait. get returns what the task stored in the reference, or null if it stored
 * nothing.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TestInfoMapLoader extends CachedValueProvider<Map<String, ApptimizeTestInfo>> {
    final ApptimizeOptions options;

    /**
     * Creates a TestInfoMapLoader that loads for the provided options.
     */
    TestInfoMapLoader(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<String, ApptimizeTestInfo> get() {
        AtomicReference<Map<String, ApptimizeTestInfo>> value = new AtomicReference<>(null);
        ThreadHelper.runAndWait(new TestInfoReadTask(value));
        return value.get();
    }
}
