/*
 * Models one experiment: two rule groups, optional start and end times, source, label, variant id,
 * type, and a list of conditions, read from and written to JSON. Field names come from a key table
 * filled once at class load, and optional fields are read and written only when present, with -1
 * or an empty string marking absence. Construction stamps the variant id onto the entities of each
 * SingleItemEntry condition. It also acts as a rule for visitors, exposing its conditions as
 * sub-rules and its rule groups as filtered JSON.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment implements FilterSource, FilterProvider, Rule {
    /**
     * Filled by the static initializer; fromJson, toJson and the type helpers index into it by
     * fixed position.
     */
    private static final String[] JSON_KEYS;
    private CriteriaSet primaryRules;
    private ItemList secondaryRules;
    private String source;
    private Long startMillis;
    private Long endMillis;
    private String label;
    private Long variantId;
    private String type;
    private List<? extends BuildFlags> conditions;

    static {
        // Keys are stored XOR-encoded and decoded once when the class loads.
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] keys = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            keys[index] = decodeKey(encoded[index]);
        }
        JSON_KEYS = keys;
    }

    /**
     * Each character is XORed with a mask chosen by its position modulo 5, so the masks repeat
     * every five characters; for index 7, 7 % 5 is 2 and the mask is 38. The result is interned so
     * equal keys share one instance.
     */
    private static String decodeKey(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 14;
                    break;
                default:
                    mask = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * conditions must be non-null because it is iterated here; entries that are not
     * SingleItemEntry are stored but left untouched.
     */
    public Experiment(CriteriaSet primaryRules, ItemList secondaryRules, String type, Long startMillis, Long endMillis, String source, Long variantId, String label, List<? extends BuildFlags> conditions) {
        this.primaryRules = primaryRules;
        this.secondaryRules = secondaryRules;
        this.startMillis = startMillis;
        this.type = type;
        this.endMillis = endMillis;
        this.source = source;
        this.variantId = variantId;
        this.label = label;
        this.conditions = conditions;
        Iterator<? extends BuildFlags> conditionIterator = conditions.iterator();

        while (conditionIterator.hasNext()) {
            BuildFlags condition = conditionIterator.next();
            if (condition instanceof SingleItemEntry) {
                SingleItemEntry entry = (SingleItemEntry) condition;
                Iterator<ModelEntity> entityIterator = entry.getItem().items.iterator();

                while (entityIterator.hasNext()) {
                    ModelEntity entity = entityIterator.next();
                    // Every entity in every SingleItemEntry condition gets this experiment's
                    // variant id, including null when no id was given.
                    entity.setServerId(variantId);
                }
            }
        }

    }

    public static Experiment fromJson(JSONObject json, LifecycleController settings) throws JSONException {
        CriteriaSet primary = CriteriaSet.fromJson(json, settings);
        ItemList secondary = ItemList.fromJson(json, settings);
        // optLong yields -1 when the key is absent or not a number, and -1 becomes null, so an
        // explicit -1 in the JSON also reads as no start time; end time and variant id follow the
        // same rule.
        Long startMillis = json.optLong(JSON_KEYS[17], -1L);
        if (startMillis == -1L) {
            startMillis = null;
        }

        // An absent or empty source falls back to the key at index 16, so source is never null
        // after parsing.
        String source = json.optString(JSON_KEYS[15]);
        if (source == null || "".equals(source)) {
            source = JSON_KEYS[16];
        }

        Long endMillis = json.optLong(JSON_KEYS[11], -1L);
        if (endMillis == -1L) {
            endMillis = null;
        }

        String label = json.optString(JSON_KEYS[10]);
        if (label == null || "".equals(label)) {
            label = null;
        }

        Long variantId = json.optLong(JSON_KEYS[13], -1L);
        if (variantId == -1L) {
            variantId = null;
        }

        String type = json.optString(JSON_KEYS[12]);
        if (type == null || "".equals(type)) {
            type = null;
        }

        // Conditions from the two array keys are appended in order, first index 9 then index 14;
        // an absent array adds nothing.
        List<BuildFlags> conditions = new ArrayList();
        addConditions(conditions, json, JSON_KEYS[9], settings);
        addConditions(conditions, json, JSON_KEYS[14], settings);
        return new Experiment(primary, secondary, type, startMillis, endMillis, source, variantId, label, conditions);
    }

    private static void addConditions(List<BuildFlags> list, JSONObject json, String key, LifecycleController settings) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i != array.length(); ++i) {
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // the whole parse.
                JSONObject item = array.getJSONObject(i);
                list.add(BuildFlags.fromJson(item, settings));
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Both rule groups write their own fields into the same object before the optional fields
        // are added.
        this.primaryRules.writeTo(json);
        this.secondaryRules.writeTo(json);
        if (this.startMillis != null) {
            json.put(JSON_KEYS[4], this.startMillis.longValue());
        }

        // source is dereferenced here, so it must be non-null; fromJson guarantees this but the
        // constructor does not.
        if (!this.source.equals(JSON_KEYS[2])) {
            json.put(JSON_KEYS[8], this.source);
        }

        if (this.endMillis != null) {
            json.put(JSON_KEYS[7], this.endMillis.longValue());
        }

        if (this.label != null) {
            json.put(JSON_KEYS[6], this.label);
        }

        if (this.variantId != null) {
            json.put(JSON_KEYS[3], this.variantId.longValue());
        }

        if (this.type != null) {
            json.put(JSON_KEYS[1], this.type);
        }

        if (!this.conditions.isEmpty()) {
            JSONArray array = new JSONArray();

            BuildFlags condition;
            // The loop body assigns condition and the update clause then serializes it, so each
            // condition is written once, in list order.
            for (Iterator<? extends BuildFlags> conditionIterator = this.conditions.iterator(); conditionIterator.hasNext(); array.put(condition.toJson())) {
                condition = conditionIterator.next();
            }

            json.put(JSON_KEYS[5], array);
        }

        return json;
    }

    @Override
    public List<KeySource> getAllowConditions() {
        return this.primaryRules.getKeySources();
    }

    @Override
    public List<KeySource> getForceConditions() {
        return this.secondaryRules.getKeySources();
    }

    public List<? extends BuildFlags> getConditions() {
        return this.conditions;
    }

    public String getType() {
        // An explicit non-empty type wins; otherwise the fallback depends only on whether a
        // variant id is set.
        if (this.type != null && !"".equals(this.type)) {
            return this.type;
        } else {
            return this.variantId == null ? JSON_KEYS[19] : JSON_KEYS[18];
        }
    }

    public Boolean isInstantUpdate() {
        // Compares against the resolved type from getType, so the fallback applies when no
        // explicit type was stored.
        return JSON_KEYS[20].equals(this.getType());
    }

    public Boolean isWinner() {
        return JSON_KEYS[0].equals(this.getType());
    }

    public String getSource() {
        return this.source;
    }

    public Long getEndMillis() {
        return this.endMillis;
    }

    public Long getStartMillis() {
        return this.startMillis;
    }

    @Override
    public Long getVariantId() {
        return this.variantId;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public JSONArray getPrimaryJson(ExperimentConfig config) {
        // Only the allow conditions that match config are serialized; the force conditions below
        // are handled the same way.
        return KeySource.collectionToJson(KeySource.filterMatching(this.getAllowConditions(), config), config);
    }

    @Override
    public JSONArray getSecondaryJson(ExperimentConfig config) {
        return KeySource.collectionToJson(KeySource.filterMatching(this.getForceConditions(), config), config);
    }

    @Override
    public boolean accept(Visitor visitor) {
        // Returns the visitor's result directly; this class adds no logic of its own.
        return visitor.visit(this);
    }

    @Override
    public List<Rule> getSubRules() {
        // Copies the conditions into a new list and wraps it, so callers cannot alter the
        // experiment's conditions through the result.
        return Collections.unmodifiableList(new ArrayList(this.getConditions()));
    }
}
