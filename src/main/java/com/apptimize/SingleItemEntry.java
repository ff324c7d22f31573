/*
 * Wraps one ConfigFlags, read from the first element of the JSON "item" array and written back in
 * the same shape.
 */
package com.apptimize;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/** A condition of an experiment that activates one change set. */
public class SingleItemEntry extends BuildFlags {
    private final ConfigFlags item;

    SingleItemEntry(JSONObject json) throws JSONException {
        this.item = ConfigFlags.fromJsonArray(json.getJSONArray("item")).get(0);
    }

    public ConfigFlags getItem() {
        return item;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // "kind" is the runtime class's simple name, so a subclass writes its own name here.
        json.put("kind", getClass().getSimpleName());
        json.put("item", ConfigFlags.serializeList(Collections.singletonList(item)));
        return json;
    }
}
