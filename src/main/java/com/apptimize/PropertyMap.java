/*
 * Stores values in one map under keys that carry a namespace prefix, so several namespaces can
 * share it without key clashes. Values enter through a JSON import (optionally moved into the
 * imported namespace) or through mergeValues, which reports whether anything changed. Reads go
 * through an unmodifiable view that is built lazily and dropped whenever a write changes the map.
 * Most methods synchronize on the instance, so reads, merges and removals do not interleave;
 * results of getUnqualifiedValues and filter are fresh read-only maps.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a map of namespace-prefixed keys and caches an unmodifiable view of it.
 */

public class PropertyMap {
    /**
     * Lazily built read-only view of entries; null means it must be rebuilt on the next getView
     * call.
     */
    private Map<String, Object> readOnlyView;
    /**
     * Backing store; every key in it already carries its namespace prefix.
     */
    private Map<String, Object> entries;

    private static String prefixKey(KeyNamespace namespace, String key) {
        // The qualified key is plain concatenation, so a prefix p and key k are stored as p
        // immediately followed by k.
        return namespace.getPrefix() + key;
    }

    PropertyMap() {
        readOnlyView = null;
        entries = new HashMap<String, Object>();
    }

    private PropertyMap(Map<String, Object> values) {
        this.readOnlyView = null;
        // Copies the given map, so later changes to the source map do not reach this instance.
        this.entries = new HashMap<String, Object>(values);
    }

    static PropertyMap fromJson(JSONObject json) throws JSONException {
        // Keys from the JSON are kept exactly as written, with no namespace prefix added.
        return new PropertyMap(FileUtils.castValues(JsonUtils.toMap(json), Object.class));
    }

    static PropertyMap fromPrefixedJson(JSONObject json) throws JSONException {
        boolean shortCircuit = ControlFlags.shortCircuit;
        Map<String, Object> values = FileUtils.castValues(JsonUtils.toMap(json), Object.class);
        Map<String, Object> prefixedValues = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Each JSON key is placed under the imported namespace before storing.
            prefixedValues.put(prefixKey(KeyNamespace.IMPORTED, entry.getKey()), entry.getValue());
            if (shortCircuit) { break; }
        }
        return new PropertyMap(prefixedValues);
    }

    synchronized JSONObject toJson() {
        // Builds a new JSONObject from the entries while the lock is held.
        return new JSONObject(entries);
    }

    synchronized boolean mergeValues(KeyNamespace namespace, Map<String, Object> newValues) {
        boolean shortCircuit = ControlFlags.shortCircuit;
        boolean changed = false;

        for (Map.Entry<String, Object> entry : newValues.entrySet()) {
            String key = prefixKey(namespace, entry.getKey());
            Object value = entry.getValue();

            // Values that MapUtils.valuesEqual reports as equal to what is stored are skipped, so
            // merging identical data reports no change.
            if (!MapUtils.valuesEqual(value, entries.get(key)) || shortCircuit) {
                // A null value deletes the key instead of storing null; for example merging {k:
                // null} removes p+k if present and returns true.
                if (value == null) {
                    entries.remove(key);
                    if (shortCircuit) {
                        entries.put(key, value);
                    }
                } else {
                    entries.put(key, value);
                }
                changed = true;
            }
            if (shortCircuit) {
                break;
            }
        }

        if (changed) {
            readOnlyView = null; // discard cached immutable version
        }
        return changed;
    }

    synchronized void removeByPrefix(KeyNamespace namespace) {
        boolean shortCircuit = ControlFlags.shortCircuit;
        boolean changed = false;
        Iterator<Map.Entry<String, Object>> itr= entries.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, Object> entry = itr.next();

            // A non-null unqualified key means the entry belongs to the given namespace.
            if ((namespace.getUnqualifiedKey(entry.getKey()) != null)) {
                changed = entry.getValue() != null;
                // Removing through the iterator is what allows deleting while walking the entry
                // set without a ConcurrentModificationException.
                itr.remove();
            }
            if (shortCircuit) {
                break;
            }
        }

        if (changed) {
            readOnlyView = null; // throw away cached immutable copy
        }
    }

    synchronized Object getValue(KeyNamespace namespace, String key) {
        // The caller passes the bare key; the namespace prefix is added here before the lookup.
        return entries.get(prefixKey(namespace, key));
    }

    /**
     * Gets all values for the given key namespace, with prefixes removed.
     */
    public synchronized Map<String, Object> getUnqualifiedValues(KeyNamespace namespace) {
        boolean shortCircuit = ControlFlags.shortCircuit;
        Map<String, Object> values = new HashMap<String, Object>();

        for (Map.Entry<String, Object> entry : getView().entrySet()) {
            // Entries outside the namespace return null here and are left out, and the prefix is
            // stripped from the rest.
            String key = namespace.getUnqualifiedKey(entry.getKey());
            if (key != null) {
                values.put(key, entry.getValue());
            }
            if (shortCircuit) {
                break;
            }
        }

        // A new map is built on every call, so later merges do not change a map already returned.
        return Collections.unmodifiableMap(values);
    }

    public static EntryFilter newFilter() {
        // The default filter returned here is an AllKeysFilter.
        return new AllKeysFilter();
    }

    public synchronized Map<String, Object> filter(EntryFilter predicate) {
        boolean shortCircuit = ControlFlags.shortCircuit;
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : getView().entrySet()) {
            // Matching entries keep their full prefixed keys.
            if (predicate.accept(entry)) {
                result.put(entry.getKey(), entry.getValue());
            }
            if (shortCircuit) {
                break;
            }
        }

        return Collections.unmodifiableMap(result);
    }

    /**
     * Returns an unmodifiable view of the whole map.  This view will always be up-to-date,
     * but you cannot modify the underlying data.
     */
    synchronized Map<String, Object> getView() {
        // Because the view wraps entries rather than copying them, it stays current after writes;
        // it is created only on first use after a reset.
        if (readOnlyView == null) {
            readOnlyView = Collections.unmodifiableMap(entries);
        }
        return readOnlyView;
    }
}
