package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the stored event payloads: the kind, type, times and stored attributes that the
 * builder stamped, plus the fields each payload writes in {@link #fillJson(JSONObject)}.
 * Also holds the SDK's debug switches (all off) and the metric key prefixes of the event types.
 */
abstract class DebugFlags {
    static boolean enabled;
    static boolean enforcePairing;
    static boolean flag;
    static boolean stopEarly;
    static boolean traceAll;

    /** Event type by the prefix of its metric keys. */
    static final Map<String, Target> eventTypes = new HashMap<>();

    static {
        for (Target target : Target.values()) {
            eventTypes.put(target.getV3Prefix(), target);
        }
    }

    private final BuilderConfig kind;
    private final Target target;
    private final Map<String, Object> storedAttributes;
    private final long startTime;
    private final long endTime;
    private final long launchTime;

    protected DebugFlags(BaseBuilder<?, ?> builder) {
        this.kind = builder.kind;
        this.target = builder.getTarget();
        this.storedAttributes = builder.storedAttributes;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.launchTime = builder.launchTime;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("kind", kind.name());
        if (target != null) {
            json.put("target", target.getKey());
        }
        fillJson(json);
        writeExtras(json);
        return json;
    }

    protected abstract void fillJson(JSONObject json) throws JSONException;

    protected void writeExtras(JSONObject json) throws JSONException {
        json.put("startTime", startTime);
        json.put("endTime", endTime);
        json.put("launchTime", launchTime);
        if (storedAttributes != null) {
            json.put("device", new JSONObject(storedAttributes));
        }
    }
}
