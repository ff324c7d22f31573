/*
 * Attribute whose value is looked up by one fixed key in the device attributes of the given
 * ExperimentConfig. writeTo puts that key into JSON under a fixed field name. onMissingValue logs
 * a release-verbose message that names the key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class KeyedAttribute extends Attribute {
    private String key;
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode("")
    };

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 45;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public KeyedAttribute(String key) {
        this.key = key;
    }

    @Override
    public Object getValue(ExperimentConfig configuration) {
        // Returns whatever the attribute map holds for the key, which is null when the key is
        // absent.
        return configuration.getDeviceAttributes().get(key);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put(STRINGS[0], key);
    }

    @Override
    public void onMissingValue() {
        // The key sits between STRINGS[2] and STRINGS[1]; a null key appears as the text null
        // through string concatenation.
        Logger.logReleaseVerbose(KeySource.TAG, STRINGS[2] + key + STRINGS[1]);
    }
}
