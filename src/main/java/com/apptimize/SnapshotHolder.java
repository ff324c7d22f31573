/*
 * Caches one ExperimentSource stored in Storage under the key experimentSource. get loads it on
 * first use, set and apply replace it and write it out at once, and refresh reads it again.
 * persist writes the cache, or deletes the key when the cache is null. Every public method locks
 * this object, so a read never sees a half-applied set.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps an ExperimentSource in memory and in a Storage, so that the state is reloaded at the next start. */
public class SnapshotHolder {
    private static final String TAG = SnapshotHolder.class.getSimpleName();
    private static final String KEY = "experimentSource";
    private final Storage storage;
    private final LifecycleController settings;
    /**
     * Only chooses the label of the warning logged when the stored JSON cannot be read.
     */
    private final boolean pending;
    ExperimentSource cache;
    private boolean loaded;

    public SnapshotHolder(Storage storage, LifecycleController settings, boolean pending) {
        this.storage = storage;
        this.settings = settings;
        this.pending = pending;
    }

    public synchronized ExperimentSource get() {
        if (!loaded) {
            refresh();
        }
        return cache;
    }

    public synchronized void set(ExperimentSource newSource) {
        cache = newSource;
        loaded = true;
        persist();
    }

    public synchronized void apply(ExperimentSource newSource) {
        set(newSource);
    }

    /** Reads the stored state again. */
    public synchronized void refresh() {
        // Marked loaded before reading, so a missing or unreadable value leaves cache null and
        // get() does not retry until refresh() is called again.
        loaded = true;
        cache = null;
        String stored = storage.open().getTransaction().get(KEY);
        if (stored == null) {
            return;
        }
        try {
            cache = ExperimentSource.fromJson(new JSONObject(stored), settings);
        } catch (JSONException | RuntimeException e) {
            Logger.logWarningThrowable(TAG, pending ? "pending" : "stored", e);
        }
    }

    public synchronized void persist() {
        Transaction transaction = storage.open().getTransaction();
        try {
            if (cache == null) {
                transaction.remove(KEY);
            } else {
                transaction.put(KEY, cache.toJson().toString());
            }
            transaction.commit();
        } catch (JSONException e) {
            Logger.logWarningThrowable(TAG, KEY, e);
            // On a serialization error the transaction is closed without commit, so the stored
            // value stays as it was.
            transaction.close();
        }
    }
}
