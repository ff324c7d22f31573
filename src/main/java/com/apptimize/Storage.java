/*
 * Keeps a JSON file with a "values" object of string rows and an "events" array of string rows,
 * loaded into memory on the first open(). Every change goes through apply. It builds new copies,
 * writes them to a temporary file, renames that over the real one, and replaces the in-memory
 * copies only after the write succeeds. readEvents parses the event rows and records which raw row
 * each parsed object came from, so rowsOf can map those objects back to the stored strings for
 * removal.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's own small database in one file: key/value rows and stored event rows.
 * A transaction works on a copy and writes the file when it commits.
 */
public class Storage implements ConfigSource {
    private static final String TAG = Storage.class.getSimpleName();

    private final File file;
    private Map<String, String> values;
    private List<String> events;
    /**
     * Identity keys match only the exact objects returned by the last readEvents, never an
     * equal-looking copy.
     */
    private final Map<JSONObject, String> readRows = new IdentityHashMap<>();

    public Storage(File file) {
        this.file = file;
    }

    public synchronized ConfigSource open() {
        if (values == null) {
            reload();
        }
        return this;
    }

    @Override
    public Transaction getTransaction() {
        return new Transaction(this);
    }

    @Override
    public Transaction beginRead() {
        return new Transaction(this);
    }

    @Override
    public synchronized void reload() {
        // Both collections are replaced before reading, so a missing file gives an empty store and
        // a parse error keeps whatever rows were read before it.
        values = new LinkedHashMap<>();
        events = new ArrayList<>();
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject rows = json.getJSONObject("values");
            for (Iterator<String> keys = rows.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, rows.getString(key));
            }
            JSONArray eventRows = json.getJSONArray("events");
            for (int i = 0; i < eventRows.length(); i++) {
                events.add(eventRows.getString(i));
            }
        } catch (IOException | JSONException e) {
            Logger.logWarningThrowable(TAG, file.getPath(), e);
        }
    }

    synchronized String get(String key) {
        open();
        return values.get(key);
    }

    synchronized List<JSONObject> readEvents() {
        // Cleared on each call, so rowsOf recognizes only objects from the most recent readEvents;
        // rows that fail to parse are logged and left out.
        readRows.clear();
        List<JSONObject> result = new ArrayList<>();
        for (String row : getEvents()) {
            try {
                JSONObject event = new JSONObject(row);
                readRows.put(event, row);
                result.add(event);
            } catch (JSONException e) {
                Logger.logWarningThrowable(TAG, row, e);
            }
        }
        return result;
    }

    synchronized List<String> rowsOf(List<JSONObject> read) {
        List<String> rows = new ArrayList<>();
        for (JSONObject event : read) {
            // Removing the entry means each parsed object yields its row only once; unknown
            // objects are skipped.
            String row = readRows.remove(event);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    synchronized List<String> getEvents() {
        open();
        return new ArrayList<>(events);
    }

    synchronized void apply(Map<String, String> changes, List<String> added, List<String> removed) throws IOException {
        open();
        Map<String, String> newValues = new LinkedHashMap<>(values);
        for (Map.Entry<String, String> change : changes.entrySet()) {
            // A null value deletes the key.
            if (change.getValue() == null) {
                newValues.remove(change.getKey());
            } else {
                newValues.put(change.getKey(), change.getValue());
            }
        }
        List<String> newEvents = new ArrayList<>(events);
        // Removes one matching occurrence per entry before appending, so events [a, b, a] with
        // removed [a] and added [c] become [b, a, c].
        for (String row : removed) {
            newEvents.remove(row);
        }
        newEvents.addAll(added);
        try {
            JSONObject json = new JSONObject()
                    .put("values", new JSONObject(newValues))
                    .put("events", new JSONArray(newEvents));
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File temp = new File(file.getPath() + ".tmp");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
                writer.write(json.toString());
            }
            // Any failure to write or rename throws before the fields below are assigned, leaving
            // the in-memory state as it was.
            if (!temp.renameTo(file)) {
                throw new IOException(file.getPath());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        values = newValues;
        events = newEvents;
    }
}
