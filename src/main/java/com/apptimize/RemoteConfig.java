/*
 * Holds one set of remote settings: four optional millisecond durations, four name lists, a string
 * attribute map and a list of enabled keys. fromJson reads these from a JSONObject, and toJson
 * writes them back. Every value goes through the constructor, which copies the collections and
 * hashes the name lists into a signature. The static block must run first. It fills the string
 * table that the JSON, text and warning code index into. It also builds the DEFAULT and EMPTY
 * instances and the key-to-Target map that getEnabledEventTypes uses.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig implements Serializable {
    /**
     * Tag passed to the logger for warnings about unknown enabled keys; the static block sets it
     * from the simple class name.
     */
    private static final String logTag;

    /**
     * Optional durations in milliseconds; null means the value was absent, and fromJson turns a
     * zero into null as well.
     */
    final Long pollIntervalMs;
    final Long expiryMs;
    final Long retryDelayMs;
    final Long maxAgeMs;
    /**
     * List and map fields are unmodifiable copies made by the constructor, or null when the source
     * had none.
     */
    final List<String> featureNames;
    final List<String> variantNames;
    final List<String> eventNames;
    final List<String> tagNames;
    final Map<String, String> attributes;
    /**
     * Keys looked up in typesByKey by getEnabledEventTypes; null enables every target type, while
     * an empty list enables only the always-enabled one.
     */
    final List<String> enabledKeys;
    /**
     * Hash of the four name lists, fixed at construction; equals and hashCode leave it out, while
     * isDefault compares nothing else.
     */
    private final String signature;

    /**
     * The default values used by {@link #DEFAULT} and {@link #EMPTY}.
     */
    static final List<String> defaultKeyList;
    static final List<String> defaultNameList;
    static final List<String> defaultTagList;
    static final List<String> defaultGroupList;
    static final Map<String, String> defaultAttributes;

    /**
     * DEFAULT carries fixed durations and an empty enabled-key list; EMPTY shares its name lists
     * and attributes but has null durations and null enabled keys.
     */
    public static final RemoteConfig DEFAULT;
    public static final RemoteConfig EMPTY;
    /**
     * Maps each enabled-key string to the Target values it switches on; a key can map to one, two
     * or three targets.
     */
    private static final Map<String, Target[]> typesByKey;

    /**
     * Text constants built once and read by index: entries 0 to 9 are keys read by fromJson, 10 to
     * 19 keys written by toJson, 20 to 30 toString labels, 31 a warning prefix and 32 the parse
     * error message.
     */
    private static final String[] stringTable;

    static {
        // The table is filled before anything else in the block, because every method that builds
        // JSON, text or warnings indexes into it.
        String[] table = new String[33];
        table[0] = decode(toChars(""));
        table[1] = decode(toChars(""));
        table[2] = decode(toChars(""));
        table[3] = decode(toChars(""));
        table[4] = decode(toChars(""));
        table[5] = decode(toChars(""));
        table[6] = decode(toChars(""));
        table[7] = decode(toChars(""));
        table[8] = decode(toChars(""));
        table[9] = decode(toChars(""));
        table[10] = decode(toChars(""));
        table[11] = decode(toChars(""));
        table[12] = decode(toChars(""));
        table[13] = decode(toChars(""));
        table[14] = decode(toChars(""));
        table[15] = decode(toChars(""));
        table[16] = decode(toChars(""));
        table[17] = decode(toChars(""));
        table[18] = decode(toChars(""));
        table[19] = decode(toChars(""));
        table[20] = decode(toChars(""));
        table[21] = decode(toChars(""));
        table[22] = decode(toChars(""));
        table[23] = decode(toChars(""));
        table[24] = decode(toChars(""));
        table[25] = decode(toChars(""));
        table[26] = decode(toChars(""));
        table[27] = decode(toChars(""));
        table[28] = decode(toChars(""));
        table[29] = decode(toChars(""));
        table[30] = decode(toChars(""));
        table[31] = decode(toChars(""));
        table[32] = decode(toChars(""));
        stringTable = table;
        logTag = RemoteConfig.class.getSimpleName();

        defaultKeyList = Collections.unmodifiableList(Collections.singletonList(decode(toChars(""))));
        defaultNameList = Collections.unmodifiableList(Collections.singletonList(decode(toChars(""))));
        defaultTagList = Collections.unmodifiableList(Collections.singletonList(decode(toChars(""))));
        defaultGroupList = Collections.unmodifiableList(Collections.singletonList(decode(toChars(""))));
        defaultAttributes = Collections.unmodifiableMap(Collections.singletonMap(decode(toChars("")), decode(toChars(""))));
        // The durations are 10 minutes, 24 hours, 2 minutes and 2 hours; the default lists above
        // must already exist when these two constructor calls read them.
        DEFAULT = new RemoteConfig(600000L, 86400000L, 120000L, 7200000L, defaultKeyList, defaultNameList, defaultTagList, defaultGroupList, defaultAttributes, new ArrayList<>());
        EMPTY = new RemoteConfig(null, null, null, null, defaultKeyList, defaultNameList, defaultTagList, defaultGroupList, defaultAttributes, null);

        typesByKey = new HashMap<>();
        typesByKey.put(decode(toChars("")), new Target[]{Target.FIRST_KEYED});
        typesByKey.put(decode(toChars("")), new Target[]{Target.SECOND_KEYED});
        typesByKey.put(decode(toChars("")), new Target[]{Target.THIRD_KEYED});
        // One key here enables a pair of targets and the last enables a group of three, so all
        // seven keys cover ten targets.
        typesByKey.put(decode(toChars("")), new Target[]{Target.PAIRED_FIRST, Target.PAIRED_SECOND});
        typesByKey.put(decode(toChars("")), new Target[]{Target.FOURTH_KEYED});
        typesByKey.put(decode(toChars("")), new Target[]{Target.FIFTH_KEYED});
        typesByKey.put(decode(toChars("")), new Target[]{Target.GROUPED_FIRST, Target.GROUPED_SECOND, Target.GROUPED_THIRD});
    }

    /**
     * Null stays null so an absent section remains distinct from an empty one; otherwise the list
     * is copied before wrapping, so later changes to the caller's list do not show through.
     */
    private static List<String> copyList(List<String> list) {
        return list == null ? null : Collections.unmodifiableList(new ArrayList<>(list));
    }

    /**
     * Same rule as copyList: null passes through, anything else becomes an unmodifiable copy.
     */
    private static Map<String, String> copyMap(Map<String, String> map) {
        return map == null ? null : Collections.unmodifiableMap(new HashMap<>(map));
    }

    // First step of the string decoding: a single-character string has its character masked with 0x78.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character string is altered; empty and longer arrays come back unchanged.
        if (chars.length < 2) {
            if (chars.length == 0) {
                return chars;
            } else {
                chars[0] = (char) (chars[0] ^ 'x');
                return chars;
            }
        } else {
            return chars;
        }
    }

    // Second step of the string decoding: every character is XORed with a repeating five-value key.
    private static String decode(char[] chars) {
        // The key cycles with position, so indexes 0 and 5 both use 46 and index 4 uses 120; the
        // array is changed in place, and the result is interned so equal strings share one
        // instance.
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 120;
            }

            chars[index] = (char) (chars[index] ^ key);
            index++;
        }

        return new String(chars).intern();
    }

    RemoteConfig(Long pollIntervalMs, Long expiryMs, Long retryDelayMs, Long maxAgeMs, List<String> featureNames, List<String> variantNames, List<String> eventNames, List<String> tagNames, Map<String, String> attributes, List<String> enabledKeys) {
        this.pollIntervalMs = pollIntervalMs;
        this.expiryMs = expiryMs;
        this.retryDelayMs = retryDelayMs;
        this.maxAgeMs = maxAgeMs;
        this.featureNames = copyList(featureNames);
        this.variantNames = copyList(variantNames);
        this.eventNames = copyList(eventNames);
        this.tagNames = copyList(tagNames);
        this.attributes = copyMap(attributes);
        // The hash takes the argument lists rather than the copies; at this point both hold the
        // same elements.
        this.signature = CryptoUtils.hash(featureNames, variantNames, eventNames, tagNames);
        this.enabledKeys = copyList(enabledKeys);
    }

    public static RemoteConfig fromJson(JSONObject json) {
        // optLong gives 0 for a missing key or an unreadable value, so absent and zero both end as
        // null; a poll interval of 0 in the payload comes back from getPollIntervalMs as null.
        Long pollIntervalMs = json.optLong(stringTable[4]);
        if (pollIntervalMs.longValue() == 0L) {
            pollIntervalMs = null;
        }

        Long expiryMs = json.optLong(stringTable[3]);
        if (expiryMs.longValue() == 0L) {
            expiryMs = null;
        }

        Long retryDelayMs = json.optLong(stringTable[6]);
        if (retryDelayMs.longValue() == 0L) {
            retryDelayMs = null;
        }

        Long maxAgeMs = json.optLong(stringTable[2]);
        if (maxAgeMs.longValue() == 0L) {
            maxAgeMs = null;
        }

        // Each list is null when its key is missing or not an array; one blank entry aborts the
        // whole parse.
        List<String> featureNames = readStringList(json, stringTable[9]);
        List<String> variantNames = readStringList(json, stringTable[1]);
        List<String> eventNames = readStringList(json, stringTable[5]);
        List<String> tagNames = readStringList(json, stringTable[8]);
        List<String> enabledKeys = readStringList(json, stringTable[7]);
        Map<String, String> attributes = readStringMap(json, stringTable[0]);
        // Going through the constructor copies the lists and computes the signature exactly as for
        // any other instance.
        return new RemoteConfig(pollIntervalMs, expiryMs, retryDelayMs, maxAgeMs, featureNames, variantNames, eventNames, tagNames, attributes, enabledKeys);
    }

    private static List<String> readStringList(JSONObject json, String key) {
        try {
            // When this build flag is set, this loop and the similar loops below stop after the
            // first element, so only one entry is read or written.
            boolean shortCircuit = BuildFlags.shortCircuit;
            JSONArray array = json.optJSONArray(key);
            List<String> list;
            if (array != null) {
                list = new ArrayList<>();
                int index = 0;

                while (true) {
                    if (index >= array.length()) {
                        break;
                    }

                    String value = array.getString(index);
                    // Null or empty entries are rejected: for ["a", ""] the ParseException is
                    // thrown at index 1 and no list is returned.
                    if (value == null || "".equals(value)) {
                        throw new ParseException(stringTable[32]);
                    }

                    list.add(value);
                    index = 1 + index;
                    if (shortCircuit) {
                        break;
                    }
                }
            } else {
                list = null;
            }

            return list;
        } catch (Throwable thrown) {
            // Whatever was thrown leaves unwrapped, so callers see the ParseException or
            // JSONException itself.
            throw rethrow(thrown);
        }
    }

    private static Map<String, String> readStringMap(JSONObject json, String key) {
        try {
            JSONObject object = json.optJSONObject(key);
            Map<String, String> map;
            if (object != null) {
                // The nested object goes through the two helpers, and anything they throw passes
                // through rethrow unchanged.
                map = FileUtils.castValues(JsonUtils.toMap(object), String.class);
            } else {
                map = null;
            }

            return map;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Writes only non-null fields, so an instance with null durations, such as EMPTY, produces no
     * duration keys; its keys come from table entries 10 to 19, not the entries fromJson reads.
     */
    public JSONObject toJson() throws JSONException {
        boolean shortCircuit = BuildFlags.shortCircuit;
        JSONObject json = new JSONObject();
        if (this.pollIntervalMs != null) {
            json.put(stringTable[18], this.pollIntervalMs);
        }

        if (this.expiryMs != null) {
            json.put(stringTable[13], this.expiryMs);
        }

        if (this.retryDelayMs != null) {
            json.put(stringTable[10], this.retryDelayMs);
        }

        if (this.maxAgeMs != null) {
            json.put(stringTable[11], this.maxAgeMs);
        }

        if (this.featureNames != null) {
            JSONArray array = new JSONArray();
            for (String name : this.featureNames) {
                array.put(name);
                if (shortCircuit) {
                    break;
                }
            }

            // The array keeps the list's element order.
            json.put(stringTable[19], array);
        }

        if (this.variantNames != null) {
            JSONArray array = new JSONArray();
            for (String name : this.variantNames) {
                array.put(name);
                if (shortCircuit) {
                    break;
                }
            }

            json.put(stringTable[12], array);
        }

        if (this.eventNames != null) {
            JSONArray array = new JSONArray();
            for (String name : this.eventNames) {
                array.put(name);
                if (shortCircuit) {
                    break;
                }
            }

            json.put(stringTable[17], array);
        }

        if (this.tagNames != null) {
            JSONArray array = new JSONArray();
            for (String name : this.tagNames) {
                array.put(name);
                if (shortCircuit) {
                    break;
                }
            }

            json.put(stringTable[16], array);
        }

        if (this.attributes != null) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
                if (shortCircuit) {
                    break;
                }
            }

            json.put(stringTable[15], object);
        }

        if (this.enabledKeys != null) {
            // The enabled keys go to the JSONArray constructor whole, with no per-element loop, so
            // the build flag does not trim them.
            json.put(stringTable[14], new JSONArray(this.enabledKeys));
        }

        return json;
    }

    public Long getPollIntervalMs() {
        return this.pollIntervalMs;
    }

    public Long getExpiryMs() {
        return this.expiryMs;
    }

    public Long getRetryDelayMs() {
        return this.retryDelayMs;
    }

    public Long getMaxAgeMs() {
        return this.maxAgeMs;
    }

    public List<String> getFeatureNames() {
        return this.featureNames;
    }

    public List<String> getEventNames() {
        return this.eventNames;
    }

    public List<String> getVariantNames() {
        return this.variantNames;
    }

    public List<String> getTagNames() {
        return this.tagNames;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    public String getSignature() {
        return this.signature;
    }

    /**
     * Only the signatures are compared, so an instance counts as default whenever its four name
     * lists hash like DEFAULT's, whatever its durations, attributes or enabled keys.
     */
    public boolean isDefault() {
        return this.getSignature().equals(DEFAULT.getSignature());
    }

    @Override
    public boolean equals(Object other) {
        boolean equal;
        if (!(other instanceof RemoteConfig)) {
            equal = false;
        } else {
            RemoteConfig config = (RemoteConfig) other;
            // All ten data fields are compared, reading enabledKeys directly because it has no
            // getter; the signature is left out since it derives from four of these lists.
            if (Objects.equals(this.pollIntervalMs, config.getPollIntervalMs()) && Objects.equals(this.expiryMs, config.getExpiryMs()) && Objects.equals(this.retryDelayMs, config.getRetryDelayMs()) && Objects.equals(this.maxAgeMs, config.getMaxAgeMs()) && MapUtils.areEqual(this.featureNames, config.getFeatureNames()) && MapUtils.areEqual(this.variantNames, config.getVariantNames()) && MapUtils.areEqual(this.enabledKeys, config.enabledKeys) && MapUtils.areEqual(this.eventNames, config.getEventNames()) && MapUtils.areEqual(this.tagNames, config.getTagNames()) && MapUtils.areEqual(this.attributes, config.getAttributes())) {
                equal = true;
            } else {
                equal = false;
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, again without the signature.
        return Objects.hash(this.pollIntervalMs, this.expiryMs, this.retryDelayMs, this.maxAgeMs, this.featureNames, this.variantNames, this.enabledKeys, this.eventNames, this.tagNames, this.attributes);
    }

    @Override
    public String toString() {
        // Each label from entries 20 to 30 comes before the field that follows it; the final quote
        // and brace close the text after the signature.
        return new StringBuilder()
                .append(stringTable[20])
                .append(this.pollIntervalMs)
                .append(stringTable[26])
                .append(this.expiryMs)
                .append(stringTable[22])
                .append(this.retryDelayMs)
                .append(stringTable[30])
                .append(this.maxAgeMs)
                .append(stringTable[25])
                .append(this.featureNames)
                .append(stringTable[28])
                .append(this.variantNames)
                .append(stringTable[23])
                .append(this.eventNames)
                .append(stringTable[24])
                .append(this.tagNames)
                .append(stringTable[29])
                .append(this.attributes)
                .append(stringTable[21])
                .append(this.enabledKeys)
                .append(stringTable[27])
                .append(this.signature)
                .append('\'')
                .append('}')
                .toString();
    }

    /**
     * The result always holds ALWAYS_ENABLED. DEFAULT's empty key list yields only that, while
     * EMPTY's null list yields all ten mapped targets as well. For keys [pairKey, "zzz"], where
     * pairKey maps to the pair, the result is {ALWAYS_ENABLED, PAIRED_FIRST, PAIRED_SECOND}, and
     * one warning is logged for "zzz".
     */
    public Set<Target> getEnabledEventTypes() {
        boolean shortCircuit = BuildFlags.shortCircuit;
        HashSet<Target> types = new HashSet<>();
        types.add(Target.ALWAYS_ENABLED);
        // With the flag off, null enabled keys return the union of every entry in typesByKey
        // without reaching the loop below.
        if (this.enabledKeys == null) {
            for (Target[] targets : typesByKey.values()) {
                types.addAll(Arrays.asList(targets));
                if (shortCircuit) {
                    break;
                }
            }

            if (!shortCircuit) {
                return types;
            }
        }

        for (String key : this.enabledKeys) {
            Target[] targets = typesByKey.get(key);
            // With the flag off, an unknown key is logged with the warning prefix and skipped
            // rather than failing the call.
            if (targets == null) {
                Logger.logWarning(logTag, stringTable[31] + key);
                if (shortCircuit) {
                    types.addAll(Arrays.asList(targets));
                }
            } else {
                types.addAll(Arrays.asList(targets));
            }

            if (shortCircuit) {
                break;
            }
        }

        return types;
    }

    // Throws the given throwable without wrapping it, even when it is a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked generic cast lets checked exceptions pass the compiler; the
        // RuntimeException return type lets callers write throw rethrow(...), although the method
        // never returns.
        throw (T) thrown;
    }
}
