/*
 * Supplies a Boolean by running a BooleanReadTask, given this loader, through
 * ThreadHelper.runAndWait. The task writes into an AtomicBoolean, which starts false, so get
 * returns false when the task sets nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanValueLoader extends CachedValueProvider<Boolean> {
    final String name;

    final ApptimizeOptions options;

    /**
     * Creates a new BooleanValueLoader with the specified name and options.
     */
    BooleanValueLoader(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean get() {
        AtomicBoolean value = new AtomicBoolean();
        ThreadHelper.runAndWait(new BooleanReadTask(this, value));
        return value.get();
    }
}
