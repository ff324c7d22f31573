package com.apptimize;

import java.util.Map;

/** Told about variant accesses and tracked events. */
public interface ExperimentEventListener {
    void onVariantAccessed(long experimentId);

    void onEvent(String name, Target type, Map<String, Object> attributes);
}
