package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The worker behind EventManager that stores events and handles their upload.
 */
interface EventUploader {
    void submit(String userId);

    void stop();

    void resume();

    void flush();

    void reset();

    void applyFilters(Set<Target> targets);

    void upload(List<JSONObject> events, HttpURLConnection connection);

    void enqueue(BaseBuilder<?, ?> builder, EntryStore store);

    boolean isDisabled();
}
