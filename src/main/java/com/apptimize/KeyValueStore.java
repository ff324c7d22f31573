/*
 * Process-wide singleton over one private SharedPreferences file named after this class. init, the
 * put methods, getBoolean and execute all synchronize on the instance, and those that touch the
 * file directly lift StrictMode's disk checks and restore the caller's policy in finally.
 * getString instead runs a read task through execute and takes the result from a holder.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The library's small settings, kept in the app's SharedPreferences.
 */
class KeyValueStore {
    private static final KeyValueStore instance = new KeyValueStore();

    static KeyValueStore getInstance() {
        return instance;
    }

    synchronized void init(Context context) {
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            // getAll forces the file to load now, so that later reads don't go to disk first.
            getPreferences(context).getAll();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    SharedPreferences getPreferences(Context context) {
        // Going through the application context makes every Context passed in reach the same file.
        return context.getApplicationContext().getSharedPreferences(KeyValueStore.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * Runs the task on the calling thread while holding the lock, so it can't interleave with the
     * put methods.
     */
    synchronized void execute(Context context, Task task) {
        task.run();
    }

    String getString(Context context, String key, String defValue) {
        final AtomicReference<String> value = new AtomicReference<String>();
        try {
            execute(context, new ReadPreferenceTask(this, value, context.getApplicationContext(), key, defValue));
        } catch (ClassCastException e) {
            return defValue; // the key holds a value of another type
        }
        return value.get();
    }

    synchronized void putString(Context context, String key, String value) {
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            // commit writes synchronously; its success flag is ignored.
            getPreferences(context).edit().putString(key, value).commit();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    synchronized boolean getBoolean(Context context, String key, boolean defValue) {
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            return getPreferences(context).getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue; // the key holds a value of another type
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    synchronized void putBoolean(Context context, String key, boolean value) {
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            getPreferences(context).edit().putBoolean(key, value).commit();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
