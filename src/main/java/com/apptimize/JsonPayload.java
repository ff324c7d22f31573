/*
 * Builds a JSON object from a versioned record, storing the record's header (converted to JSON),
 * its client id and its SDK version under three keys that are decoded once when the class loads.
 * The record is kept on the instance so callers can reach it alongside the JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class JsonPayload extends JSONObject {
    /**
     * The index order matters: the constructor puts the header under index 1, the client id under
     * 0 and the version under 2.
     */
    private static final String[] keys = new String[] { decode(""), decode(""), decode("") };
    final VersionedRecord record;

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String argEncoded) {
        char[] chars = argEncoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 126;
                break;
            case 1:
                key = 107;
                break;
            case 2:
                key = 117;
                break;
            case 3:
                key = 95;
                break;
            default:
                key = 86;
                break;
            }
            // XOR with the same key restores the original value, so applying this to an encoded
            // string reverses the encoding; interning shares one instance per distinct result.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    JsonPayload(VersionedRecord record) throws JSONException {
        // The flag is read before the puts; if any put throws JSONException, construction stops
        // and the shared counter is not incremented.
        int breakFlag = VersionedRecord.breakFlag;
        this.record = record;
        this.put(keys[1], this.record.header.toJson());
        this.put(keys[0], this.record.clientId);
        this.put(keys[2], this.record.sdkVersion);
        if (breakFlag != 0) {
            FlowCounter.count = FlowCounter.count + 1;
        }
    }
}
