/*
 * Result task that syncs ConfigManager.properties. getResult serializes the current properties to
 * JSON at call time, and handleResult replaces them with a map parsed from the returned JSON. A
 * null result is logged and ignored. Unlike the response task, this one does not override
 * isRequired and parses with fromJson instead of the prefixed form.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigSyncTask extends ResultTask<JSONObject> {
    final ConfigManager configManager;
    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };

    ConfigSyncTask(ConfigManager configManager) {
        this.configManager = configManager;
    }

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 93;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 88;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public String getTag() {
        return STRINGS[1];
    }

    @Override
    public JSONObject getResult() {
        return configManager.properties.toJson();
    }

    @Override
    public void handleResult(JSONObject result) throws JSONException {
        if (result == null) {
            Logger.logInfo(ConfigManager.TAG, STRINGS[0]);
            return;
        }
        // A JSONException from parsing propagates before the assignment, so the old properties
        // remain.
        configManager.properties = PropertyMap.fromJson(result);
    }
}
