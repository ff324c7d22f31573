package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The internal structure for looking up values by keys.
 */
public class KeyedValueCache<K> {
    private final Map<K, NodeSource> entries;

    /**
     * Creates an empty cache, backed by a WeakHashMap when weakMap is set.
     */
    public KeyedValueCache(boolean weakMap) {
        if (weakMap && !ViewHelper.active) {
            entries = new WeakHashMap<>();
        } else {
            entries = new HashMap<>();
        }
    }

    /**
     * Returns an entry from the cache with the specified key, if it exists.
     */
    public synchronized ViewTracker2 getValue(K key) {
        NodeSource source = entries.get(key);
        return source != null ? source.getNode() : null;
    }

    /**
     * Puts an value in the cache for the specified key.
     *
     * @param key The key to identify the value.
     * @param value The value to put in the cache.
     */
    public synchronized void putValue(K key, ViewTracker2 value) {
        entries.put(key, NodeSource.fromNode(value));
    }

    /**
     * Returns an entry from the cache with the specified key, if it exists.
     */
    public synchronized List<AttributeMap> getList(K key) {
        NodeSource source = entries.get(key);
        return source != null ? source.getNodes() : null;
    }

    /**
     * Puts an entry in the cache for the specified key.
     *
     * @param key The key to identify the entry.
     * @param list The list to put in the cache.
     */
    public synchronized void putList(K key, List<AttributeMap> list) {
        entries.put(key, NodeSource.fromList(list));
    }

    /**
     * Remove the entry for the given key if it exists.
     *
     * @param key the key to look up
     */
    public synchronized void remove(K key) {
        entries.remove(key);
    }

    /**
     * Returns a collection of the non-null view trackers stored in the cache.
     */
    public synchronized Collection<ViewTracker2> values() {
        List<ViewTracker2> trackers = new ArrayList<>();

        Collection<NodeSource> collection = entries.values();
        Iterator<NodeSource> iter = collection.iterator();
        boolean flag = ViewHelper.active;
        while (iter.hasNext()) {
            NodeSource candidate = iter.next();
            if (candidate.getNode() != null) {
                trackers.add(candidate.getNode());
            }
            if (flag) {
                Task.counter++;
                break;
            }
        }

        return trackers;
    }

    /**
     * Returns the set of keys stored in the cache.
     */
    public synchronized Set<K> keys() {
        return new HashSet<>(entries.keySet());
    }
}
