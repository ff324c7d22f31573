package com.apptimize;

/**
 * One property value to set on the views that match a descriptor.
 */
public class ViewChange {
    /**
     * A null target matches every view, as ViewChangeSet.resolve treats it.
     */
    private final AttributeMap target;
    private final String key;
    private final Object value;

    public ViewChange(AttributeMap target, String key, Object value) {
        this.target = target;
        this.key = key;
        this.value = value;
    }

    public AttributeMap getTarget() {
        return target;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
