/*
 * Exposes the Properties the app gave at start as a ValueStore and as a map of start attributes.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** The configuration that the app gave at start; its entries are the start attributes. */
public class ConfigResult implements ValueStore {
    private final Properties properties;

    public ConfigResult(Properties properties) {
        this.properties = properties;
    }

    public Map<String, Object> getStartAttributes() {
        Map<String, Object> attributes = new HashMap<>();
        if (properties != null) {
            // stringPropertyNames yields only entries whose key and value are both strings,
            // defaults included, so other entries are left out of the map.
            for (String name : properties.stringPropertyNames()) {
                attributes.put(name, properties.getProperty(name));
            }
        }
        return attributes;
    }

    @Override
    public boolean hasKey(String key) {
        // A null Properties counts as having no keys; containsKey ignores default properties,
        // unlike getProperty below.
        return properties != null && properties.containsKey(key);
    }

    @Override
    public Object getValue(String key) {
        return properties.getProperty(key);
    }
}
