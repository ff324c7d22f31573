package com.apptimize;

public abstract class CachedValueProvider<E> implements ValueSupplier<E> {
    /**
     * Returns the tag of this source.
     */
    public String getTag() {
        return tag;
    }

    private String tag = EventTracker.tagFor(this);

    public static boolean enabled = false;
}
