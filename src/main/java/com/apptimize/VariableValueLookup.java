/*
 * Resolves a variable's value by running a VariableValueTask through ThreadHelper.runAndWait and
 * returning what the task leaves in a shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class VariableValueLookup extends CachedValueProvider {
    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;

    VariableValueLookup(
            final Object defaultValue,
            final ApptimizeVar apptimizeVar,
            final ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    @Override
    public Object get() {
        // Seeded with the default value, so the default is returned whenever the task does not
        // replace it.
        final AtomicReference<Object> value = new AtomicReference<Object>(this.defaultValue);

        ThreadHelper.runAndWait(
            new VariableValueTask(this, value));

        return value.get();
    }
}
