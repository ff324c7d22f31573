/*
 * Debug payload holding a list of AttributeMap items, which fillJson writes out as a JSON array
 * through AttributeMap.toJsonArray.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ListPayload extends DebugFlags {
    private final List<AttributeMap> items;

    public static ListSpec<?> create() {
        return new ListSpecBuilder(BuilderConfig.LIST);
    }

    protected ListPayload(final ListSpec<?> builder) {
        super(builder);

        // Copies the builder's list, so items added to the builder afterwards do not appear in
        // this payload.
        this.items = new ArrayList<>(builder.items);
    }

    @Override
    protected void fillJson(final JSONObject json) throws JSONException {
        json.put("", AttributeMap.toJsonArray(this.items));
    }
}
