package com.apptimize;

import java.util.HashMap;

/** The overrides map of a single value. */
class SingleOverrideMap extends HashMap<String, Object> {
    /**
     * A mutable map that starts with exactly this one entry.
     */
    SingleOverrideMap(String key, Object value) {
        put(key, value);
    }
}
