/*
 * Exposes the variable map of a LogTags instance, delegating on each call without keeping a copy.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class VariableMapSource {

    final LogTags logTags;

    public VariableMapSource(LogTags logTags) {
        this.logTags = logTags;
    }

    public Map<String, Set<String>> getVariableMap() {
        return this.logTags.getVariableMap();
    }

}
