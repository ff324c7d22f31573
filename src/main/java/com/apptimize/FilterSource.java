package com.apptimize;

import org.json.JSONArray;

/** An experiment whose targeting can be reported to the editor. */
public interface FilterSource {
    Long getVariantId();

    JSONArray getPrimaryJson(ExperimentConfig config);

    JSONArray getSecondaryJson(ExperimentConfig config);
}
