package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DefaultStringValueLoader extends CachedValueProvider<String> {
    /**
     * The value returned when nothing else is loaded.
     */
    final String defaultValue;

    final String varName;

    final ApptimizeOptions options;

    /**
     * Creates a new DefaultStringValueLoader for the specified name, default value, and options.
     */
    DefaultStringValueLoader(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String get() {
        AtomicReference<String> value = new AtomicReference<>(defaultValue);
        ThreadHelper.runAndWait(new DefaultStringReadTask(this, value));
        return value.get();
    }
}
