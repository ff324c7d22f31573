package com.apptimize;

import java.io.Serializable;
import java.util.Map;

/**
 * Builds and checks the attribute maps that describe views.
 */
final class MapUtils2 {
    /**
     * Describes a view by its class and, when given, one more keyed value.
     */
    static AttributeMap create(Class viewClass, String key, Integer value) {
        // ViewDescriptor takes the value before the key, the reverse of this method's parameters.
        return new AttributeMap(new ViewDescriptor(viewClass, value, key));
    }

    /**
     * Rejects values that an {@link AttributeMap} can't keep, as it must stay serializable.
     */
    static void validate(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // null values are accepted. A non-null value that is not Serializable throws, naming
            // the key and its class.
            if (value != null && !(value instanceof Serializable)) {
                throw new IllegalArgumentException(entry.getKey() + ": " + value.getClass().getName());
            }
        }
    }
}
