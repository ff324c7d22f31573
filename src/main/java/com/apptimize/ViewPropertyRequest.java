package com.apptimize;

import android.view.View;

import java.util.Map;

/**
 * Resolves a property key of one view to its value, using the original value of a changed property.
 */
class ViewPropertyRequest implements Resolver {
    private final ViewRegistry registry;
    private final View view;
    private final Map<Binding<?, ?, ?>, Object> originals;

    ViewPropertyRequest(ViewRegistry registry, View view, Map<Binding<?, ?, ?>, Object> originals) {
        this.registry = registry;
        this.view = view;
        this.originals = originals;
    }

    @Override
    public Object resolve(String key) {
        // A key with no registered property on this view resolves to null.
        Binding<?, ?, ?> binding = registry.findProperty(view, key);
        if (binding == null) {
            return null;
        }
        // A saved original takes precedence over the live value.
        if (originals.containsKey(binding)) {
            return originals.get(binding);
        }
        try {
            return binding.getValue(view);
        } catch (Exception e) {
            return null;
        }
    }
}
