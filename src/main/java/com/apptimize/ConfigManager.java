/*
 * Holds this install's stored attributes and overrides in a PropertyMap split by KeyNamespace.
 * Overrides are merged with applyOverrides, and commit then schedules the store's default save.
 * The getters return the whole view, a filtered view, or the values of one namespace without their
 * qualifiers.
 */
package com.apptimize;

import java.util.Map;

/**
 * The stored attributes and overrides of this install, by namespace, kept in the persistent store.
 */
class ConfigManager {
    static final String TAG = ConfigManager.class.getSimpleName();

    private final PersistentStore store;
    PropertyMap properties = new PropertyMap();

    ConfigManager(PersistentStore store) {
        this.store = store;
        // Both tasks are registered with the JSON object parser in the constructor, so the store
        // knows them as soon as the manager exists.
        store.register(PersistentStore.jsonObjectParser, new ConfigSyncTask(this));
        store.register(PersistentStore.jsonObjectParser, new ConfigResponseTask(this));
    }

    boolean applyOverrides(KeyNamespace namespace, Map<String, Object> values) {
        return properties.mergeValues(namespace, values);
    }

    Object getValue(KeyNamespace namespace, String key) {
        return properties.getValue(namespace, key);
    }

    void commit(KeyNamespace namespace) {
        store.scheduleDefaultSave();
    }

    Map<String, Object> getOverrides() {
        return properties.getView();
    }

    Map<String, Object> getUserAttributes() {
        return properties.getUnqualifiedValues(KeyNamespace.USER_ATTRIBUTES);
    }

    Map<String, Object> getDeviceAttributes() {
        return properties.getUnqualifiedValues(KeyNamespace.DEFAULT);
    }

    Map<String, Object> getNamespace(KeyNamespace namespace) {
        return properties.getUnqualifiedValues(namespace);
    }

    Map<String, Object> getAttributes(EntryFilter filter) {
        return properties.filter(filter);
    }
}
