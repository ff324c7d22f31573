/*
 * A header map filled at construction: the static block decodes three header names once, and the
 * constructor maps each of them to the SDK version reported by HeaderSource.
 */
package com.apptimize;

import java.util.HashMap;

final class DefaultHeaders extends HashMap<String, String> {
    private static final String[] keys;
    // XOR-decodes the stored header names
    static {
        // The three names are decoded in turn with the same five-character key and stored through
        // xor_key_index into slots 0, 1 and 2 before being published as keys.
        String[] xor_key = new String[3];
        byte key_length = 5;
        int xor_key_index = 0;
        String encoded_xor_key = "";
        char[] xor_key_bytes = encoded_xor_key.toCharArray();
        char c;
        // Position i takes key character i % 5.
        for (int i = 0; i < xor_key_bytes.length; i++) {
            switch (i % key_length) {
                case 0:  c = 'e'; break;
                case 1:  c = (char) 6; break;
                case 2:  c = 'T'; break;
                case 3:  c = '|'; break;
                default: c = (char) 9;
            }
            xor_key_bytes[i] = (char) (c ^ xor_key_bytes[i]);
        }
        xor_key[xor_key_index++] = new String(xor_key_bytes).intern();
        encoded_xor_key = "";
        xor_key_bytes = encoded_xor_key.toCharArray();
        for (int i = 0; i < xor_key_bytes.length; i++) {
            switch (i % key_length) {
                case 0:  c = 'e'; break;
                case 1:  c = (char) 6; break;
                case 2:  c = 'T'; break;
                case 3:  c = '|'; break;
                default: c = (char) 9;
            }
            xor_key_bytes[i] = (char) (c ^ xor_key_bytes[i]);
        }
        xor_key[xor_key_index++] = new String(xor_key_bytes).intern();
        encoded_xor_key = "";
        xor_key_bytes = encoded_xor_key.toCharArray();
        for (int i = 0; i < xor_key_bytes.length; i++) {
            switch (i % key_length) {
                case 0:  c = 'e'; break;
                case 1:  c = (char) 6; break;
                case 2:  c = 'T'; break;
                case 3:  c = '|'; break;
                default: c = (char) 9;
            }
            xor_key_bytes[i] = (char) (c ^ xor_key_bytes[i]);
        }
        xor_key[xor_key_index++] = new String(xor_key_bytes).intern();
        keys = xor_key;

    }

    DefaultHeaders() {
        // All three keys get the same value, so the put order (0, 2, 1) does not change the map's
        // contents; as a HashMap, the result can still be changed by callers afterwards.
        put(keys[0], HeaderSource.getSdkVersion());
        put(keys[2], HeaderSource.getSdkVersion());
        put(keys[1], HeaderSource.getSdkVersion());
    }
}
