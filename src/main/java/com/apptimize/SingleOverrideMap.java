package com.apptimize;

import java.util.HashMap;

/** The overrides map of a single value. */
class SingleOverrideMap extends HashMap<String, Object> {
    final SessionState sessionState;

    SingleOverrideMap(SessionState sessionState, String key, Object value) {
        this.sessionState = sessionState;
        put(key, value);
    }
}
