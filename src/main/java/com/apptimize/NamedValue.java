package com.apptimize;

/** A label and name pair of a descriptor. */
public class NamedValue {
    /**
     * The constructor checks nothing, so either field may be null.
     */
    public final String label;
    public final String name;

    public NamedValue(String label, String name) {
        this.label = label;
        this.name = name;
    }
}
