/*
 * Holds a query's test ids, filters and optional attribute map, copied from a QueryBuilder at
 * construction so that later changes to the builder's lists do not reach it. It writes them into
 * the base's JSON as ids, filters and attributes.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attributes of the enrolled tests were refreshed.
 */
class QueryResult extends DebugFlags {
    private final List<Long> ids;
    private final List<Filter> filters;
    private final Map<String, Object> params;

    public static QueryBuilder<?> create() {
        return new QuerySpecBuilder(BuilderConfig.QUERY);
    }

    protected QueryResult(final QueryBuilder<?> builder) {
        super(builder);

        this.ids = new ArrayList<>(builder.ids);
        this.filters = new ArrayList<>(builder.filters);
        // A null map stays null, and fillJson then leaves the attributes key out entirely.
        this.params = builder.params == null ? null : new HashMap<>(builder.params);
    }

    @Override
    protected void fillJson(final JSONObject json) throws JSONException {
        JSONArray filterArray = new JSONArray();
        for (Filter filter : this.filters) {
            // Each filter is written through its own toJson, in list order.
            filterArray.put(filter.toJson());
        }
        json.put("ids", new JSONArray(this.ids));
        json.put("filters", filterArray);
        if (this.params != null) {
            json.put("attributes", new JSONObject(this.params));
        }
    }
}
