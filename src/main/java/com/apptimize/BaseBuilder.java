package com.apptimize;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fluent builder of an event payload. Builders are handed to the storage process, so they are serializable.
 *
 * @param <T> Type to return as a reference for method chaining.
 * @param <P> The payload it builds.
 */
public abstract class BaseBuilder<T extends BaseBuilder<T, P>, P> implements Serializable {
    final BuilderConfig config;
    Map<String, Object> deviceId;
    long startTime;
    long endTime;
    long launchTime;

    public BaseBuilder(BuilderConfig config) {
        this.config = config;
    }

    protected abstract T self();

    public abstract P build();

    public Target getTarget() {
        return null;
    }

    public T setDeviceId(Map<String, Object> deviceId) {
        this.deviceId = deviceId == null ? null : new HashMap<>(deviceId);
        return self();
    }

    public T setStartTime(long startTime) {
        this.startTime = startTime;
        return self();
    }

    public T setEndTime(long endTime) {
        this.endTime = endTime;
        return self();
    }

    public T setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
        return self();
    }
}
