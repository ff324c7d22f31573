/*
 * Reads and writes one view property through a PropertyAccessor, converting values with a
 * Converter. getValue turns the property's value into its stored form with toTarget, and setValue
 * turns a stored value back with toSource before it sets it. Both first check the view against the
 * accessor's type and wrap runtime failures in a ConfigException named by the binding's key. apply
 * calls setValue but logs failures instead of throwing them, and read packs the key, the name and
 * the current value into one JSON object.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One editable view property: how to read and write it, and how its value looks in JSON.
 *
 * @param <S> JSON side of the value
 * @param <T> type of the property
 * @param <V> type of the view
 */
public class Binding<S, T, V> {
    // JSON field names of a serialized property (hidden strings)
    private static final String[] fields = {"", "", ""};

    private final String key;
    private final String name;
    private final PropertyAccessor<T, V> accessor;
    private final Converter<S, T> converter;

    public Binding(String key, String name, PropertyAccessor<T, V> accessor, Converter<S, T> converter) {
        this.key = key;
        this.name = name;
        this.accessor = accessor;
        this.converter = converter;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public PropertyAccessor<T, V> getAccessor() {
        return accessor;
    }

    public Converter<S, T> getConverter() {
        return converter;
    }

    public void setMethod(Method method) {
    }

    @SuppressWarnings("unchecked")
    public Object getValue(View view) throws ConfigException, JSONException {
        // A view of another type is rejected here with UnsupportedConfigException, before the
        // unchecked cast below could fail.
        if (!accessor.getType().isInstance(view)) {
            throw new UnsupportedConfigException(key);
        }
        try {
            return converter.toTarget(accessor.get((V) view));
        } catch (RuntimeException e) {
            throw new ConfigException(key, e);
        }
    }

    @SuppressWarnings("unchecked")
    public void setValue(View view, Object value) throws ConfigException, JSONException {
        if (!accessor.getType().isInstance(view)) {
            throw new UnsupportedConfigException(key);
        }
        try {
            accessor.set((V) view, converter.toSource((S) value));
        } catch (RuntimeException e) {
            throw new ConfigException(key, e);
        }
    }

    public void apply(View view, Object value) {
        try {
            setValue(view, value);
        } catch (ConfigException e) {
            // Failures are logged under the binding's name and swallowed, so the caller goes on
            // with its other properties.
            Logger.logWarningThrowable(ViewTracker.logTag, name, e);
        } catch (JSONException e) {
            Logger.logWarningThrowable(ViewTracker.logTag, name, e);
        }
    }

    public JSONObject read(View view) throws JSONException, ConfigException {
        JSONObject json = new JSONObject();
        json.put(fields[0], key);
        json.put(fields[1], name);
        Object value = getValue(view);
        // A null value is stored as JSONObject.NULL, because JSONObject.put with null would remove
        // the key instead of keeping it.
        json.put(fields[2], value == null ? JSONObject.NULL : value);
        return json;
    }

    @Override
    public String toString() {
        return key;
    }
}
