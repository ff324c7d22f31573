package com.apptimize;

/**
 * The variant of a dynamic variable that belongs to a named group of variables.
 */
class LabeledEntry extends Variant {
    private final String label;

    /**
     * The label is stored as given. The other arguments go to Variant unchanged.
     */
    LabeledEntry(String key, String type, Object value, boolean useDefault, String label) {
        super(key, type, value, useDefault);
        this.label = label;
    }

    String getLabel() {
        return label;
    }
}
