package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One enrollment: the test, its phase and the index of the chosen variant.
 */
public class Filter implements Serializable {
    private final long id;
    private final long phase;
    private final long variantIndex;

    public Filter(long id, long phase, long variantIndex) {
        this.id = id;
        this.phase = phase;
        this.variantIndex = variantIndex;
    }

    public long getId() {
        return id;
    }

    JSONObject toJson() throws JSONException {
        // The variant index is written under the key "variant".
        return new JSONObject().put("id", id).put("phase", phase).put("variant", variantIndex);
    }
}
