/*
 * Immutable record of a key, a value and a list of ConfigFlags, built from JSON and written back
 * through AssignmentJson. The JSON field names come from STRINGS, which the static initializer
 * fills when the class is initialized.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Assignment {
    public final List<ConfigFlags> items;
    public final String key;
    public final String value;
    /**
     * fromJson reads the key from index 0, the value from index 1 and the flags array from index
     * 2.
     */
    static final String[] STRINGS;
    
    private Assignment(final List<ConfigFlags> items, final String key, final String value) {
        // The list is wrapped, not copied, so changes made through the caller's list stay visible
        // through items.
        this.items = Collections.unmodifiableList(items);
        this.key = key;
        this.value = value;
    }

    /**
     * Throws JSONException if any of the three fields is missing.
     */
    public static Assignment fromJson(final JSONObject json) throws JSONException {
        return new Assignment(
            ConfigFlags.fromJsonArray(json.getJSONArray(Assignment.STRINGS[2])),
            json.getString(Assignment.STRINGS[0]),
            json.getString(Assignment.STRINGS[1])
        );
    }

    public JSONObject toJson() throws JSONException {
        return new AssignmentJson(this);
    }
    
    // Decodes the string constants.
    static {
        // slot is the entry of decoded that receives the next finished string. stage picks the
        // step after it: -1 fills slot 0 and goes to 0, 0 fills slot 1 and goes to 1, and 1 fills
        // slot 2 and publishes the array.
        final String[] decoded = new String[3];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        int stage = -1;
        decode:
        while (true) {
            final int currentStage = stage;
            final char[] chars = encoded.toCharArray();
            final int length = chars.length;
            int position = 0;
            // Each pass through the decoding branch XORs one character, and then position is
            // checked against length.
            boolean decoding = length == 1;
            while (true) {
                if (decoding) {
                    int index = position;
                    while (true) {
                        final char ch = chars[index];
                        final int key;
                        // The key repeats every five positions; for example, position 7 gives 7 %
                        // 5 = 2 and key 92.
                        switch (position % 5) {
                            case 0:
                                key = 57;
                                break;
                            case 1:
                                key = 112;
                                break;
                            case 2:
                                key = 92;
                                break;
                            case 3:
                                key = 93;
                                break;
                            default:
                                key = 24;
                                break;
                        }
                        chars[index] = (char) (ch ^ key);
                        position++;
                        // With a nonempty array this always breaks after one character and returns
                        // to the length check.
                        if (length != 0) {
                            break;
                        }
                        index = length;
                    }
                    decoding = false;
                    continue;
                }
                if (length <= position) {
                    // Interning makes equal constants share one pooled String instance.
                    final String text = new String(chars).intern();
                    switch (currentStage) {
                        case 0:
                            target[slot] = text;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            stage = 1;
                            continue decode;
                        case 1:
                            target[slot] = text;
                            // STRINGS is assigned only after all three slots are filled, just
                            // before leaving the outer loop.
                            STRINGS = decoded;
                            break decode;
                        default:
                            target[slot] = text;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            stage = 0;
                            continue decode;
                    }
                }
                decoding = true;
            }
        }
    }
}
