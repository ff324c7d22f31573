package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Loads the string sets behind URL-backed targeting properties and keeps them, by URL, for the
 * conditions that read them.
 */
class LogTags {
    static final String TAG = LogTags.class.getSimpleName();

    /**
     * This is the shared background pool, which this class does not create and never shuts down.
     */
    final ExecutorService executor = ThreadPools.background;
    final RequestExecutor client;
    /**
     * A concurrent map, so background loads and reads on other threads can overlap.
     */
    final Map<String, Set<String>> loadedProperties = new ConcurrentHashMap<>();
    SessionState configSource;

    LogTags(RequestExecutor client) {
        this.client = client;
    }

    /**
     * Copy-on-write, so listeners can be added while others iterate the list.
     */
    final List<Task> listeners = new CopyOnWriteArrayList<>();

    void addListener(Task listener) {
        listeners.add(listener);
    }

    Cache getAttributeSource() {
        return new ConfigSyncer(this);
    }

    Map<String, Set<String>> getVariableMap() {
        // Returns a snapshot; later loads do not change the copy.
        return new HashMap<>(loadedProperties);
    }

    /**
     * Returns the property URLs that the conditions of the metadata use.
     */
    static Set<String> collectPropertyUrls(ExperimentData data, ExperimentConfig config) throws ParseException {
        KeyCollector collector = new KeyCollector(config);
        data.accept(collector);
        return KeyCollector.getKeys(collector);
    }

    /**
     * Drops the loaded properties that the metadata no longer uses.
     */
    static void retainLoadedProperties(LogTags owner, Set<String> urls) {
        // retainAll on the key set view removes the dropped entries from the map itself.
        owner.loadedProperties.keySet().retainAll(urls);
    }
}
