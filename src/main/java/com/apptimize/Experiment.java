package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment implements FilterSource, FilterProvider, Rule {
    private static final String[] JSON_KEYS;
    private CriteriaSet primaryRules;
    private ItemList secondaryRules;
    private String kind;
    private Long startMillis;
    private Long endMillis;
    private String label;
    private Long limit;
    private String name;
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

    public Experiment(CriteriaSet primaryRules, ItemList secondaryRules, String name, Long startMillis, Long endMillis, String kind, Long limit, String label, List<? extends BuildFlags> conditions) {
        this.primaryRules = primaryRules;
        this.secondaryRules = secondaryRules;
        this.startMillis = startMillis;
        this.name = name;
        this.endMillis = endMillis;
        this.kind = kind;
        this.limit = limit;
        this.label = label;
        this.conditions = conditions;
        Iterator conditionIterator = conditions.iterator();

        while (conditionIterator.hasNext()) {
            BuildFlags c = (BuildFlags) conditionIterator.next();
            if (c instanceof SingleItemEntry) {
                SingleItemEntry ses = (SingleItemEntry) c;
                Iterator itemIterator = ses.getItem().items.iterator();

                while (itemIterator.hasNext()) {
                    ModelEntity ite = (ModelEntity) itemIterator.next();
                    ite.setServerId(limit);
                }
            }
        }

    }

    public static Experiment fromJson(JSONObject object, LifecycleController ctx) throws JSONException {
        CriteriaSet primary = CriteriaSet.fromJson(object, ctx);
        ItemList secondary = ItemList.fromJson(object, ctx);
        Long startMillis = object.optLong(JSON_KEYS[17], -1L);
        if (startMillis == -1L) {
            startMillis = null;
        }

        String kind = object.optString(JSON_KEYS[15]);
        if (kind == null || "".equals(kind)) {
            kind = JSON_KEYS[16];
        }

        Long endMillis = object.optLong(JSON_KEYS[11], -1L);
        if (endMillis == -1L) {
            endMillis = null;
        }

        String label = object.optString(JSON_KEYS[10]);
        if (label == null || "".equals(label)) {
            label = null;
        }

        Long limit = object.optLong(JSON_KEYS[13], -1L);
        if (limit == -1L) {
            limit = null;
        }

        String name = object.optString(JSON_KEYS[12]);
        if (name == null || "".equals(name)) {
            name = null;
        }

        List<BuildFlags> conditions = new ArrayList();
        addItems(conditions, object, JSON_KEYS[9], ctx);
        addItems(conditions, object, JSON_KEYS[14], ctx);
        return new Experiment(primary, secondary, name, startMillis, endMillis, kind, limit, label, conditions);
    }

    private static void addItems(List<BuildFlags> list, JSONObject object, String tag, LifecycleController ctx) throws JSONException {
        JSONArray array = object.optJSONArray(tag);
        if (array != null) {
            for (int i = 0; i != array.length(); ++i) {
                JSONObject jo = array.getJSONObject(i);
                list.add(BuildFlags.fromJson(jo, ctx));
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject ret = new JSONObject();
        this.primaryRules.writeTo(ret);
        this.secondaryRules.writeTo(ret);
        if (this.startMillis != null) {
            ret.put(JSON_KEYS[4], this.startMillis.longValue());
        }

        if (!this.kind.equals(JSON_KEYS[2])) {
            ret.put(JSON_KEYS[8], this.kind);
        }

        if (this.endMillis != null) {
            ret.put(JSON_KEYS[7], this.endMillis.longValue());
        }

        if (this.label != null) {
            ret.put(JSON_KEYS[6], this.label);
        }

        if (this.limit != null) {
            ret.put(JSON_KEYS[3], this.limit.longValue());
        }

        if (this.name != null) {
            ret.put(JSON_KEYS[1], this.name);
        }

        if (!this.conditions.isEmpty()) {
            JSONArray array = new JSONArray();

            BuildFlags c;
            for (Iterator conditionIterator = this.conditions.iterator(); conditionIterator.hasNext(); array.put(c.toJson())) {
                c = (BuildFlags) conditionIterator.next();
            }

            ret.put(JSON_KEYS[5], array);
        }

        return ret;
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
        if (this.name != null && !"".equals(this.name)) {
            return this.name;
        } else {
            return this.limit == null ? JSON_KEYS[19] : JSON_KEYS[18];
        }
    }

    public Boolean isSticky() {
        return JSON_KEYS[20].equals(this.getType());
    }

    public Boolean isEnabled() {
        return JSON_KEYS[0].equals(this.getType());
    }

    public String getSource() {
        return this.kind;
    }

    public Long getEndMillis() {
        return this.endMillis;
    }

    public Long getStartMillis() {
        return this.startMillis;
    }

    @Override
    public Long getLimit() {
        return this.limit;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public JSONArray getPrimaryJson(ExperimentConfig config) {
        return KeySource.collectionToJson(KeySource.filterMatching(this.getAllowConditions(), config), config);
    }

    @Override
    public JSONArray getSecondaryJson(ExperimentConfig config) {
        return KeySource.collectionToJson(KeySource.filterMatching(this.getForceConditions(), config), config);
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Rule> getSubRules() {
        return Collections.unmodifiableList(new ArrayList(this.getConditions()));
    }
}
