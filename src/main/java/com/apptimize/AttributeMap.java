/*
 * Holds a fixed map from attribute names to plain values and checks whether another map, with a
 * fallback resolver, agrees with every entry. Input from a JSON object is converted value by value
 * and validated before the map is frozen; the map constructor copies its input without validating.
 * Equality and hashing follow the map contents, and static helpers convert lists of these maps to
 * and from JSON arrays.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeMap implements Serializable {
    private final Map<String, Object> values;

    public AttributeMap(JSONObject in) throws JSONException {
        Map<String, Object> vals = new HashMap<String, Object>();
        for (Iterator i = in.keys(); i.hasNext(); ) {
            String key = (String) i.next();
            if (key != null) {
                Object rawValue = in.get(key);
                // Each JSON value is turned into a plain Java object before storage, and the whole
                // map is validated only after every key has been read.
                Object value = JsonUtils.toPlain(rawValue);
                vals.put(key, value);
            }
        }
        MapUtils2.validate(vals);
        // Wrapping after validation means no later caller can add, remove or change entries.
        this.values = Collections.unmodifiableMap(vals);
    }


    public AttributeMap(Map<String, Object> vals) {
        this.values = Collections.unmodifiableMap(new HashMap<String, Object>(vals));
    }


    public JSONObject toJson() {
        return new JSONObject(values);
    }

    /**
     * Returns the number of keys whose values match, or -1 as soon as one does not match.
     * Keys missing from {@code other} are looked up through {@code resolver}.
     */
    public int countMatches(AttributeMap other, Resolver resolver) {
        // Every key of this map must match, so the result is either -1 or this map's size.
        // Example: this {a:1, b:2}, other {a:1}, resolver giving 2 for b returns 2; giving 3
        // returns -1; an empty map returns 0.
        int hits = 0;
        for (String key : values.keySet()) {
            Object requiredValue = values.get(key);
            Object value;
            // containsKey is checked rather than a null get, so a key mapped to null in other is
            // used as null and the resolver is not asked.
            if (other.values.containsKey(key)) {
                value = other.values.get(key);
            } else {
                value = resolver.resolve(key);
            }
            if (!MapUtils.valuesEqual(requiredValue, value)) {
                return -1;
            }
            hits++;
        }
        return hits;
    }


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AttributeMap)) {
            return false;
        }
        AttributeMap other = (AttributeMap) o;
        return values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    public static List<AttributeMap> fromJsonArray(JSONArray attributes) throws JSONException {
        List<AttributeMap> list = new ArrayList<AttributeMap>();
        for (int i = 0; i < attributes.length(); i++) {
            JSONObject jsonAttributeMap = attributes.getJSONObject(i);
            list.add(new AttributeMap(jsonAttributeMap));
        }
        return list;
    }

    public static JSONArray toJsonArray(List<AttributeMap> attributes) {
        JSONArray result = new JSONArray();
        for (AttributeMap attributeMap : attributes) {
            result.put(attributeMap.toJson());
        }
        return result;
    }

}
