/*
 * Copies a metadata version, test ids and filters from a RequestBuilder2 when built. It writes
 * them into the base's JSON under version, ids and filters, with each filter written through its
 * own toJson in list order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The experiments were refreshed: metadata version, enrolled tests and their enrollments.
 */
class RequestPayload extends DebugFlags {
    private final int version;
    private final List<Long> ids;
    private final List<Filter> filters;

    public static RequestBuilder2<?> create() {
        return new StateSpecBuilder(BuilderConfig.STATE);
    }

    protected RequestPayload(final RequestBuilder2<?> builder) {
        super(builder);

        this.version = builder.version;
        // The copies detach these lists from the builder, so changes made to it after construction
        // do not alter this payload.
        this.ids = new ArrayList<>(builder.ids);
        this.filters = new ArrayList<>(builder.filters);
    }

    @Override
    protected void fillJson(final JSONObject json) throws JSONException {
        JSONArray filterArray = new JSONArray();
        for (Filter filter : this.filters) {
            filterArray.put(filter.toJson());
        }
        json.put("version", this.version);
        json.put("ids", new JSONArray(this.ids));
        json.put("filters", filterArray);
    }
}
