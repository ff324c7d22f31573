/*
 * Builder base for a payload with a name and a property map; the chained setters return the
 * concrete builder through self().
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public abstract class Spec<T extends Spec<T>> extends BaseBuilder<T, PropertiesPayload> {
    String name;
    Map<String, Object> properties = new HashMap<>();

    public Spec(BuilderConfig kind) {
        super(kind);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setAttributes(Map<String, Object> properties) {
        // Keeps the caller's map itself, not a copy, so changes the caller makes afterwards show
        // in the builder.
        this.properties = properties;
        return self();
    }

    @Override
    public PropertiesPayload build() {
        return new PropertiesPayload(this);
    }
}
