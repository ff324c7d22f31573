/*
 * Result task for a config response. getResult offers no local value and isRequired returns true.
 * When a non-null JSON object arrives, handleResult logs a message and replaces
 * ConfigManager.properties with a map parsed from the prefixed JSON form. A null result leaves the
 * properties untouched.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigResponseTask extends ResultTask<JSONObject> {
    final ConfigManager configManager;
    /**
     * Index 0 is the log message written when a result arrives; index 1 is the task tag.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode("")
    };

    ConfigResponseTask(ConfigManager configManager) {
        this.configManager = configManager;
    }

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 53;
                    break;
                default:
                    mask = 40;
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
        return null;
    }

    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public void handleResult(JSONObject result) throws JSONException {
        if (result != null) {
            Logger.logInfo(ConfigManager.TAG, STRINGS[0]);
            // The field is assigned only after parsing returns, so a JSONException propagates to
            // the caller and leaves the previous properties in place.
            configManager.properties = PropertyMap.fromPrefixedJson(result);
        }
    }
}
