/*
 * Holds the entries of a JSON object's optional "force" array as an unmodifiable list of KeySource
 * objects. fromJson builds each entry with the given LifecycleController, and writeTo puts the
 * array back only when there is at least one entry.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The targeting conditions of which any one that matches forces the experiment ("force" list). */
public class ItemList {
    private static final String KEY = "force";
    private final List<KeySource> keySources;

    private ItemList(List<KeySource> keySources) {
        this.keySources = Collections.unmodifiableList(keySources);
    }

    /**
     * A missing "force" key, or one that is not an array, gives an empty list; an element that is
     * not an object makes getJSONObject throw JSONException.
     */
    public static ItemList fromJson(JSONObject json, LifecycleController settings) throws JSONException {
        List<KeySource> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(KEY);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(KeySource.fromJson(array.getJSONObject(i), settings));
            }
        }
        return new ItemList(list);
    }

    public void writeTo(JSONObject json) throws JSONException {
        // An empty list writes nothing, so an object without "force" round-trips without gaining
        // the key.
        if (!keySources.isEmpty()) {
            json.put(KEY, KeySource.listToJson(keySources));
        }
    }

    public List<KeySource> getKeySources() {
        return keySources;
    }
}
