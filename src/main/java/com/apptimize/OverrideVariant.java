package com.apptimize;

/**
 * A variant that an override puts in place of the one the experiment would give.
 */
public class OverrideVariant extends Variant {
    /**
     * Adds nothing to Variant; only the type marks the variant as an override.
     */
    public OverrideVariant(String key, String type, Object value, boolean useDefault) {
        super(key, type, value, useDefault);
    }
}
