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
    final BuilderConfig kind;
    Map<String, Object> storedAttributes;
    long startTime;
    long endTime;
    long launchTime;

    public BaseBuilder(BuilderConfig kind) {
        this.kind = kind;
    }

    /**
     * Subclasses return this as T, so the setters chain without casts.
     */
    protected abstract T self();

    public abstract P build();

    /**
     * No target unless a subclass supplies one.
     */
    public Target getTarget() {
        return null;
    }

    public T setStoredAttributes(Map<String, Object> storedAttributes) {
        // A copy, so later changes to the caller's map do not reach the payload; null stays null.
        this.storedAttributes = storedAttributes == null ? null : new HashMap<>(storedAttributes);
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
