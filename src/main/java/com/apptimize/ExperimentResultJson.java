package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One experiment's result as the editor is sent it: its variant and the allow and force conditions that matched.
 */
class ExperimentResultJson extends JSONObject {
    ExperimentResultJson(ReportingChannel channel, Long variantId, FilterSource result, ExperimentConfig config)
            throws JSONException {
        put("variantId", variantId);
        put("matched", result.getPrimaryJson(config));
        put("forced", result.getSecondaryJson(config));
    }
}
