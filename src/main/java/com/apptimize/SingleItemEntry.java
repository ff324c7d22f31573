package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A condition of an experiment that activates one change set. */
public class SingleItemEntry extends BuildFlags {
    private final Long entryId;
    private final ConfigFlags item;

    SingleItemEntry(JSONObject json) throws JSONException {
        this.entryId = json.has("entryId") ? json.getLong("entryId") : null;
        this.item = ConfigFlags.fromJsonArray(json.getJSONArray("item")).get(0);
    }

    public Long getEntryId() {
        return entryId;
    }

    public ConfigFlags getItem() {
        return item;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("kind", getClass().getSimpleName());
        json.put("entryId", entryId);
        json.put("item", ConfigFlags.serializeList(java.util.Collections.singletonList(item)));
        return json;
    }
}
