/*
 * Holds one rule definition made of a name, a label, a criteria set, a segment and a list of
 * variant attribute maps, and converts it to and from JSON. fromJson reads the name and label,
 * falling back to fixed defaults when they are empty. It delegates criteria and segment parsing to
 * their own classes and fails when the variant array is missing. As a Rule it is a leaf: the
 * segment supplies its force conditions, the criteria supply its allow conditions, and visitors
 * are dispatched back to the visitor with this object.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single definition read from JSON: a name, a label, criteria, a segment and a list of variants.
 */
public class ExperimentDefinition implements FilterProvider, Rule {

    /**
     * Decoded once when the class loads; entries serve as JSON keys, default values and an error
     * message, looked up by index below.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    private final String label;
    private final CriteriaSet criteria;
    private final ItemList segment;
    // Note: caller of constructor must respect immutability!
    private final List<AttributeMap> variants;
    private final String name;

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        // Each character is XORed with the mask picked by its position modulo five, so positions
        // 0, 5, 10… share one mask; interning lets equal decoded strings share one instance.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 56;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    ExperimentDefinition(String name, String label, CriteriaSet criteria, ItemList segment, List<AttributeMap> variants) {
        this.name = name;
        this.label = label;
        this.criteria = criteria;
        this.segment = segment;
        // The stored list is a read-only view over the caller's list, not a copy, so later changes
        // the caller makes to that list still show through.
        this.variants = Collections.unmodifiableList(variants);
    }

    public static ExperimentDefinition fromJson(final JSONObject json, final LifecycleController settings) throws JSONException {
        // optString yields an empty string for a missing key, so the empty check also covers an
        // absent name.
        String name = json.optString(STRINGS[1]);
        if (name == null || "".equals(name)) {
            name = STRINGS[3];
        }

        String label = json.optString(STRINGS[4]);
        if (label == null || "".equals(label)) {
            label = STRINGS[0];
        }

        // Criteria and segment each read their own keys from the same top-level object.
        CriteriaSet criteria = CriteriaSet.fromJson(json, settings);
        ItemList segment = ItemList.fromJson(json, settings);

        JSONArray configJsons = json.optJSONArray(STRINGS[2]);
        // Variants are required: a definition with no variant array is rejected rather than given
        // an empty list.
        if (configJsons == null) {
            throw new ParseException(STRINGS[5]);
        }
        List<AttributeMap> variants = AttributeMap.fromJsonArray(configJsons);
        return new ExperimentDefinition(name, label, criteria, segment, variants);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Criteria and segment write their own keys into the object first; name, label and
        // variants are then added beside them.
        criteria.writeTo(json);
        segment.writeTo(json);
        json.put(STRINGS[6], name);
        json.put(STRINGS[8], label);
        if (variants != null) {
            json.put(STRINGS[7], AttributeMap.toJsonArray(variants));
        }
        return json;
    }

    public ConfigFlags toDescriptor() {
        List<NamedValue> names = new ArrayList<NamedValue>();
        // The descriptor carries exactly one name entry, pairing the label with the name, together
        // with the variant list.
        names.add(new NamedValue(label, name));
        return new ConfigFlags(names, variants);
    }

    @Override
    public List<KeySource> getForceConditions() {
        return segment.getKeySources();
    }

    @Override
    public List<KeySource> getAllowConditions() {
        return criteria.getKeySources();
    }
    @Override
    public boolean accept(Visitor visitor) {
        // Double dispatch: the visitor receives this concrete type and its return value is passed
        // straight back.
        return visitor.visit(this);
    }
    @Override
    public List<Rule> getSubRules() {
        // A definition has no nested rules, so traversals stop here.
        return Collections.emptyList();
    }
}
