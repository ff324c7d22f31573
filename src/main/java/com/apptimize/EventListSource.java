package com.apptimize;

import org.json.JSONArray;

/**
 * A list of events that is persisted as one JSON array.
 */
public interface EventListSource {
    JSONArray getEvents();

    void applyEvents(JSONArray events);
}
