package com.apptimize;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device header that the editor link and the uploads are sent with.
 */
public class DeviceMetadata {
    private final Context context;
    private final boolean debug;

    public DeviceMetadata(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = AppUtils.buildDeviceInfo(context, debug);
        json.put("model", AppUtils.getDeviceModelName());
        return json;
    }
}
