/*
 * Built from one test entry of the metadata JSON: required ids and names are read with getX, so a
 * missing one throws JSONException, while optional fields take defaults. Criteria and segment are
 * parsed by CriteriaSet and ItemList, and each "changes" entry becomes a BuildFlags. As a Rule it
 * exposes the segment as force conditions, the criteria as allow conditions and the changes as
 * sub-rules, and accept hands the visitor this variant.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of an A/B test: its ids, names, the share of users it takes and the variants (values) it sets.
 * A user falls in it when the bucket of the user for the test lies in [sampleStart, sampleEnd).
 */
public class ABVariant implements FilterProvider, Rule {
    private final long testId;
    private final long experimentId;
    private final Long variantId;
    private final String testName;
    private final String variantName;
    private final String testType;
    private final String experimentSource;
    private final int variantIndex;
    private final long phase;
    private final Long startTime;
    private final double sampleStart;
    private final double sampleEnd;
    private final CriteriaSet criteria;
    private final ItemList segment;
    private final List<BuildFlags> changes;

    private ABVariant(JSONObject json, LifecycleController settings) throws JSONException {
        this.testId = json.getLong("testId");
        this.experimentId = json.getLong("experimentId");
        // variantId and startTime stay null when their key is absent, so callers of getVariantId
        // and getStartTime must allow null; testId and experimentId are primitives and their
        // getters never return null.
        this.variantId = json.has("variantId") ? json.getLong("variantId") : null;
        this.testName = json.getString("testName");
        this.variantName = json.getString("variantName");
        this.testType = json.optString("testType", null);
        // Missing values fall back: experimentSource to testName, variantIndex to -1, phase to 0.
        this.experimentSource = json.optString("experimentSource", testName);
        this.variantIndex = json.optInt("variantIndex", -1);
        this.phase = json.optLong("phase", 0L);
        this.startTime = json.has("startTime") ? json.getLong("startTime") : null;
        // With neither key present the range is [0.0, 1.0) and covers every bucket; sampleStart
        // 0.25 with sampleEnd 0.5 would take a quarter of users.
        this.sampleStart = json.optDouble("sampleStart", 0.0);
        this.sampleEnd = json.optDouble("sampleEnd", 1.0);
        this.criteria = CriteriaSet.fromJson(json, settings);
        this.segment = ItemList.fromJson(json, settings);
        List<BuildFlags> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("changes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(BuildFlags.fromJson(array.getJSONObject(i), settings));
            }
        }
        // The list cannot be changed after construction; getSubRules copies it into a new list, so
        // callers may modify what they get back.
        this.changes = Collections.unmodifiableList(list);
    }

    public static ABVariant fromJson(JSONObject json, LifecycleController settings) throws JSONException {
        return new ABVariant(json, settings);
    }

    /** Whether a user whose bucket for this test is the given value in [0, 1) falls in this variant. */
    public boolean containsBucket(double bucket) {
        // Half-open range: with [0.25, 0.5), bucket 0.5 is out and belongs to a variant starting
        // at 0.5, so adjacent variants never both claim a bucket.
        return bucket >= sampleStart && bucket < sampleEnd;
    }

    public Long getTestId() {
        return testId;
    }

    public Long getExperimentId() {
        return experimentId;
    }

    public Long getVariantId() {
        return variantId;
    }

    public String getTestName() {
        return testName;
    }

    public String getVariantName() {
        return variantName;
    }

    public String getTestType() {
        return testType;
    }

    public String getExperimentSource() {
        return experimentSource;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public long getPhase() {
        return phase;
    }

    public Long getStartTime() {
        return startTime;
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
        return visitor.visit(this);
    }

    @Override
    public List<Rule> getSubRules() {
        return new ArrayList<Rule>(changes);
    }
}
