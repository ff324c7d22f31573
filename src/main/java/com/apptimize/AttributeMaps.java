/*
 * Builds an AttributeMap from the entries of view descriptors for a type and, optionally, its
 * parent.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the attribute maps that describe screens, views and objects.
 */
final class AttributeMaps {
    static AttributeMap create(String key, Class type, Class parent) {
        return create(key, type, parent, null);
    }

    static AttributeMap create(String key, Class type, Class parent, Integer position) {
        Map<String, Object> values = new HashMap<String, Object>();
        if (parent != null) {
            // The parent's entries go in first, so on a shared key the type's entry below
            // overwrites them through putAll.
            values.putAll(new ViewDescriptor(parent, null, key));
        }
        values.putAll(new ViewDescriptor(type, position, key));
        return new AttributeMap(values);
    }
}
