/*
 * Reads the string stored under the given key, falling back to defValue, and puts it in a shared
 * AtomicReference for the caller.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadPreferenceTask extends Task {
    final Context appContext;
    final String defValue;
    final String key;
    final KeyValueStore store;
    final AtomicReference value;
    @Override
    public void run() {
        // allowThreadDiskWrites relaxes StrictMode for this thread, which also permits disk reads,
        // and returns the previous policy. The finally block restores that policy even if the read
        // throws.
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            value.set(store.getPreferences(appContext).getString(key, defValue));
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    ReadPreferenceTask(final KeyValueStore store, final AtomicReference value, final Context appContext, final String key, final String defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }
}
