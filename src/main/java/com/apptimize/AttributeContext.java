/*
 * Attribute that reads a named entry from a config's flag map and serializes itself as that name.
 * When the name is missing, a warning is logged and a MISSING_ATTRIBUTE event is recorded on the
 * provider's config. The lookup then still returns the map's result for that name.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class AttributeContext extends Attribute {
    private String name;
    private LifecycleController provider;
    /**
     * Index 0 is the JSON field name used by writeTo; index 1 is the warning logged for a missing
     * attribute.
     */
    private static final String[] STRINGS;
    
    public AttributeContext(final String name, final LifecycleController provider) {
        this.name = name;
        this.provider = provider;
    }
    
    @Override
    public Object getValue(final ExperimentConfig config) {
        // Absence is tested with containsKey, so a key that is present but mapped to null is not
        // reported.
        if (!config.getFlags().containsKey(this.name)) {
            Logger.logWarning(KeySource.TAG, AttributeContext.STRINGS[1]);
            this.provider.getConfig().record(EventType2.MISSING_ATTRIBUTE);
        }
        return config.getFlags().get(this.name);
    }
    
    @Override
    public void onMissingValue() {
    }
    
    @Override
    public void writeTo(final JSONObject json) throws JSONException {
        json.put(AttributeContext.STRINGS[0], this.name);
    }
    
    // Decodes the string constants.
    static {
        // Two-step sequence: stage -1 fills slot 0 and moves to stage 0, which fills slot 1 and
        // publishes STRINGS.
        final String[] decoded = new String[2];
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
            boolean decoding = length == 1;
            while (true) {
                if (decoding) {
                    int index = position;
                    while (true) {
                        final char ch = chars[index];
                        final int key;
                        // The key repeats every five positions as 92, 70, 42, 15, 102; for
                        // example, position 6 gives 6 % 5 = 1 and key 70.
                        switch (position % 5) {
                            case 0:
                                key = 92;
                                break;
                            case 1:
                                key = 70;
                                break;
                            case 2:
                                key = 42;
                                break;
                            case 3:
                                key = 15;
                                break;
                            default:
                                key = 102;
                                break;
                        }
                        chars[index] = (char) (ch ^ key);
                        position++;
                        // With a nonempty array this breaks after one character, so each outer
                        // pass handles exactly one position.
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
                            // STRINGS is published only after both slots hold their strings.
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
