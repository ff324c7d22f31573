/*
 * Supplies a string by running a StringFetchTask through ThreadHelper.runAndWait and returning
 * what the task stored, or null if it stored nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringFetchLoader extends CachedValueProvider<String> {
    /**
     * Creates a new StringFetchLoader.
     */
    StringFetchLoader() {}

    @Override
    public String get() {
        AtomicReference<String> value = new AtomicReference<>(null);
        ThreadHelper.runAndWait(new StringFetchTask(value));
        return value.get();
    }
}
