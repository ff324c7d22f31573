/*
 * Holds a change set's names and variant attribute maps and converts lists of them to and from
 * JSON arrays. Each object has a names array of label/name pairs and a variants array written by
 * AttributeMap. serializeList and fromJsonArray walk this same layout in opposite directions.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change set that an experiment applies: its names, the attribute maps of its variants and
 * the entities it changes. Also holds a control-flow switch (stays false).
 */
public class ConfigFlags {
    static boolean state;

    private final List<NamedValue> names;
    private final List<AttributeMap> variants;
    public final List<ModelEntity> items = new ArrayList<>();

    public ConfigFlags(List<NamedValue> names, List<AttributeMap> variants) {
        this.names = names;
        // A null variants list becomes an empty one, so getVariants and toJson never see null.
        this.variants = variants == null ? new ArrayList<AttributeMap>() : variants;
    }

    public List<AttributeMap> getVariants() {
        return variants;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray nameArray = new JSONArray();
        for (NamedValue name : names) {
            // A null label or name leaves its key out, because JSONObject.put with null removes
            // the key; fromJsonArray reads a missing key back as null through optString.
            nameArray.put(new JSONObject().put("label", name.label).put("name", name.name));
        }
        return new JSONObject().put("names", nameArray).put("variants", AttributeMap.toJsonArray(variants));
    }

    static List<ConfigFlags> fromJsonArray(JSONArray array) throws JSONException {
        List<ConfigFlags> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            JSONArray nameArray = json.getJSONArray("names");
            List<NamedValue> names = new ArrayList<>();
            for (int j = 0; j < nameArray.length(); j++) {
                JSONObject name = nameArray.getJSONObject(j);
                names.add(new NamedValue(name.optString("label", null), name.optString("name", null)));
            }
            // getJSONArray throws JSONException when names or variants is missing, which aborts
            // the whole array rather than skipping one entry.
            list.add(new ConfigFlags(names, AttributeMap.fromJsonArray(json.getJSONArray("variants"))));
        }
        return list;
    }

    static JSONArray serializeList(List<ConfigFlags> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (ConfigFlags flags : list) {
            array.put(flags.toJson());
        }
        return array;
    }
}
