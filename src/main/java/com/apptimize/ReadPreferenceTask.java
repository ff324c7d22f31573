package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadPreferenceTask extends Task {
    final /* synthetic */ Context val$appContext;
    final /* synthetic */ String val$defValue;
    final /* synthetic */ String val$key;
    final /* synthetic */ KeyValueStore store;
    final /* synthetic */ AtomicReference val$value;
    @Override
    public void run() {
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            val$value.set(store.getPreferences(val$appContext).getString(val$key, val$defValue));
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    ReadPreferenceTask(final KeyValueStore store, final AtomicReference val$value, final Context val$appContext, final String val$key, final String val$defValue) {
        this.store = store;
        this.val$value = val$value;
        this.val$appContext = val$appContext;
        this.val$key = val$key;
        this.val$defValue = val$defValue;
    }
}
