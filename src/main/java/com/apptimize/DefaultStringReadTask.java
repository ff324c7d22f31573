package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the string variable of the loader's name, or its default. */
class DefaultStringReadTask extends Task {
    private static final String TAG = DefaultStringReadTask.class.getSimpleName();
    final DefaultStringValueLoader loader;
    final AtomicReference<String> value;

    DefaultStringReadTask(DefaultStringValueLoader loader, AtomicReference<String> value) {
        this.loader = loader;
        this.value = value;
    }

    @Override
    public void run() {
        if (Apptimize.session == null) {
            Logger.logReleaseWarning(Apptimize.logTag, TAG);
            return;
        }
        value.set(Apptimize.session.getValue(new ApptimizeVar<String>(loader.varName, "string", null, loader.defaultValue)));
    }
}
