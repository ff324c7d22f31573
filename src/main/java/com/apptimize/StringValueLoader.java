/*
 * Supplies a string by running a CurrentValueTask, given this loader, through
 * ThreadHelper.runAndWait; get returns null when the task stores nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringValueLoader extends CachedValueProvider<String> {
    StringValueLoader() {}

    @Override
    public String get() {
        AtomicReference<String> value = new AtomicReference<>(null);
        ThreadHelper.runAndWait(new CurrentValueTask(this, value));
        return value.get();
    }
}
