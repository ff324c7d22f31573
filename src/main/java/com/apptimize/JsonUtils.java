/*
 * Converts org.json trees into HashMap and ArrayList trees and back, recursing through nested
 * objects and arrays. toPlain and fromPlain choose the conversion for each value and map
 * JSONObject.NULL to Java null and back; strings, numbers, booleans and other values pass through
 * unchanged. valuesEqual converts both sides to plain form so that MapUtils can compare them by
 * content.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON values and plain serializable maps and lists.
 */
final class JsonUtils {
    static Map<Object, Object> toMap(JSONObject json) throws JSONException {
        Map<Object, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toPlain(json.get(key)));
        }
        return map;
    }

    static List<Object> toList(JSONArray json) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            list.add(toPlain(json.get(i)));
        }
        return list;
    }

    static JSONObject toJson(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // String.valueOf turns any key, including null, into a JSON name, so key 7 becomes
            // "7"; keys that differ but print alike overwrite each other.
            json.put(String.valueOf(entry.getKey()), fromPlain(entry.getValue()));
        }
        return json;
    }

    static JSONArray toJson(List<?> list) throws JSONException {
        JSONArray json = new JSONArray();
        for (Object value : list) {
            json.put(fromPlain(value));
        }
        return json;
    }

    /**
     * Compares two values, JSON objects and arrays by their contents and numbers by their value.
     */
    static boolean valuesEqual(Object first, Object second) throws JSONException {
        // For example, an Integer 1 and a Long 1 nested in two JSON arrays compare equal here.
        return MapUtils.valuesEqual(toPlain(first), toPlain(second));
    }

    static Object toPlain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Object fromPlain(Object value) throws JSONException {
        if (value instanceof Map) {
            return toJson((Map<?, ?>) value);
        }
        if (value instanceof List) {
            return toJson((List<?>) value);
        }
        return value == null ? JSONObject.NULL : value;
    }
}
