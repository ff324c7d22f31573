package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stored experiment metadata with what it was fetched for: device, url hash, etag, versions, pinned tests. */
public class ExperimentSource {
    private final String deviceId;
    private final String hash;
    private final String tag;
    private final String sdkVersion;
    private final String appVersion;
    private final ExperimentContainer container;
    private final Set<Long> pinnedTestIds;
    private final long timestamp;
    private final String appId;
    private final String sessionId;
    private final Long cursor;

    public ExperimentSource(String deviceId, String hash, String tag, String sdkVersion, String appVersion, ExperimentContainer container, Set<Long> pinnedTestIds, long timestamp, boolean ownState) {
        this(deviceId, hash, tag, sdkVersion, appVersion, container, pinnedTestIds, timestamp, ownState ? AppIdentity.getId() : null, null, null);
    }

    private ExperimentSource(String deviceId, String hash, String tag, String sdkVersion, String appVersion, ExperimentContainer container, Set<Long> pinnedTestIds, long timestamp, String appId, String sessionId, Long cursor) {
        this.deviceId = deviceId;
        this.hash = hash == null ? "" : hash;
        this.tag = tag;
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
        this.container = container;
        this.pinnedTestIds = Collections.unmodifiableSet(new HashSet<>(pinnedTestIds));
        this.timestamp = timestamp;
        this.appId = appId;
        this.sessionId = sessionId;
        this.cursor = cursor;
    }

    public static ExperimentSource fromJson(JSONObject json, LifecycleController settings) throws JSONException {
        Set<Long> pinned = new HashSet<>();
        JSONArray array = json.getJSONArray("pinnedTestIds");
        for (int i = 0; i < array.length(); i++) {
            pinned.add(array.getLong(i));
        }
        return new ExperimentSource(json.optString("deviceId", null), json.optString("hash", null), json.optString("tag", null),
                json.optString("sdkVersion", null), json.optString("appVersion", null),
                ExperimentData.fromJson(json.getJSONObject("container"), settings), pinned, json.getLong("timestamp"),
                json.optString("appId", null), json.optString("sessionId", null), json.has("cursor") ? json.getLong("cursor") : null);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("deviceId", deviceId);
        json.put("hash", hash);
        json.put("tag", tag);
        json.put("sdkVersion", sdkVersion);
        json.put("appVersion", appVersion);
        json.put("container", ((ExperimentData) container).toJson());
        json.put("pinnedTestIds", new JSONArray(pinnedTestIds));
        json.put("timestamp", timestamp);
        json.put("appId", appId);
        json.put("sessionId", sessionId);
        json.put("cursor", cursor);
        return json;
    }

    public ExperimentSource withPinnedTestIds(Set<Long> ids) {
        return new ExperimentSource(deviceId, hash, tag, sdkVersion, appVersion, container, ids, timestamp, appId, sessionId, cursor);
    }

    public ExperimentSource withSession(String newSessionId, Long newCursor) {
        return new ExperimentSource(deviceId, hash, tag, sdkVersion, appVersion, container, pinnedTestIds, timestamp, appId, newSessionId, newCursor);
    }

    public ExperimentContainer getContainer() {
        return container;
    }

    public String getHash() {
        return hash;
    }

    public String getTag() {
        return tag;
    }

    /** What the metadata was computed for; a state for another device or build is recomputed. */
    public String getKey() {
        return deviceId + "/" + sdkVersion + "/" + appVersion;
    }

    public Set<Long> getPinnedTestIds() {
        return new HashSet<>(pinnedTestIds);
    }

    public Long getCursor() {
        return cursor;
    }

    public String getAppId() {
        return appId;
    }
}
