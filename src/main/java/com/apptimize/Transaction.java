/*
 * Buffers key-value changes, inserted DebugFlags rows and event rows to delete, then hands all of
 * them to Storage.apply in one commit. Key reads check the pending changes first and fall back to
 * storage. Event reads and counts go straight to storage, so they do not see pending inserts or
 * deletes. Both commit and close empty the buffers; only commit applies them.
 */
package com.apptimize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transaction on a Storage: reads see the stored rows, writes are kept until commit.
 */
public class Transaction {
    private static final String TAG = Transaction.class.getSimpleName();

    private final Storage storage;
    private final Map<String, String> changes = new HashMap<>();
    private final List<String> added = new ArrayList<>();
    private final List<String> removed = new ArrayList<>();

    Transaction(Storage storage) {
        this.storage = storage;
    }

    public String get(String key) {
        // containsKey is tested instead of a null result because remove stores null, so a key
        // removed in this transaction reads as null and not as its stored value.
        return changes.containsKey(key) ? changes.get(key) : storage.get(key);
    }

    public void put(String key, String value) {
        changes.put(key, value);
    }

    public void remove(String key) {
        changes.put(key, null);
    }

    public void insertAll(List<DebugFlags> entries) {
        for (DebugFlags entry : entries) {
            try {
                // An entry that fails to serialize is logged and skipped; the rest are still
                // queued.
                added.add(entry.toJson().toString());
            } catch (JSONException e) {
                Logger.logWarningThrowable(TAG, String.valueOf(entry), e);
            }
        }
    }

    public List<JSONObject> readEvents() {
        return storage.readEvents();
    }

    public int countEvents() {
        return storage.getEvents().size();
    }

    public void delete(List<JSONObject> rows) {
        removed.addAll(storage.rowsOf(rows));
    }

    public void deleteAll() {
        removed.addAll(storage.getEvents());
    }

    public void commit() {
        // With nothing pending, storage is not called at all.
        if (changes.isEmpty() && added.isEmpty() && removed.isEmpty()) {
            return;
        }
        try {
            storage.apply(changes, added, removed);
        } catch (IOException e) {
            Logger.logWarningThrowable(TAG, e.getMessage(), e);
        }
        // The buffers are cleared even when apply threw an IOException, so the pending writes are
        // dropped and not kept for a later commit.
        changes.clear();
        added.clear();
        removed.clear();
    }

    public void close() {
        changes.clear();
        added.clear();
        removed.clear();
    }
}
