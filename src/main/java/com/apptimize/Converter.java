package com.apptimize;

import org.json.JSONException;

/**
 * Converts a property value of type V to and from its stored form of type S.
 */
public interface Converter<S, V> {
    /**
     * toTarget turns a property value of type V into its stored form S; toSource goes the other
     * way.
     */
    S toTarget(V value) throws JSONException;

    V toSource(S stored) throws JSONException;

    Class<S> getTargetType();

    Class<V> getValueClass();
}
