package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The experiment metadata that the server sends: the A/B tests with their variants, the experiments
 * (winners, instant updates), the definitions, the global filters and the named targeting rules.
 */
public class ExperimentData implements ExperimentContainer {
    private final JSONObject json;
    private final int version;
    private final List<String> uploadUrls;
    private final List<KeySource> filters;
    private final List<TargetingRule> timeSettings;
    private final List<ExperimentDefinition> definitions;
    private final List<Experiment> experiments;
    private final List<ABVariant> variants;

    private ExperimentData(JSONObject json, LifecycleController settings) throws JSONException {
        this.json = json;
        this.version = json.getInt("version");
        List<String> urls = new ArrayList<>();
        List<KeySource> filterList = new ArrayList<>();
        List<TargetingRule> rules = new ArrayList<>();
        List<ExperimentDefinition> definitionList = new ArrayList<>();
        List<Experiment> experimentList = new ArrayList<>();
        List<ABVariant> variantList = new ArrayList<>();
        JSONArray array = json.optJSONArray("uploadUrls");
        for (int i = 0; array != null && i < array.length(); i++) {
            urls.add(array.getString(i));
        }
        array = json.optJSONArray("filters");
        for (int i = 0; array != null && i < array.length(); i++) {
            filterList.add(KeySource.fromJson(array.getJSONObject(i), settings));
        }
        array = json.optJSONArray("timeSettings");
        for (int i = 0; array != null && i < array.length(); i++) {
            rules.add(TargetingRule.fromJson(array.getJSONObject(i), settings));
        }
        array = json.optJSONArray("definitions");
        for (int i = 0; array != null && i < array.length(); i++) {
            definitionList.add(ExperimentDefinition.fromJson(array.getJSONObject(i), settings));
        }
        array = json.optJSONArray("experiments");
        for (int i = 0; array != null && i < array.length(); i++) {
            experimentList.add(Experiment.fromJson(array.getJSONObject(i), settings));
        }
        array = json.optJSONArray("tests");
        for (int i = 0; array != null && i < array.length(); i++) {
            variantList.add(ABVariant.fromJson(array.getJSONObject(i), settings));
        }
        this.uploadUrls = Collections.unmodifiableList(urls);
        this.filters = Collections.unmodifiableList(filterList);
        this.timeSettings = Collections.unmodifiableList(rules);
        this.definitions = Collections.unmodifiableList(definitionList);
        this.experiments = Collections.unmodifiableList(experimentList);
        this.variants = Collections.unmodifiableList(variantList);
    }

    public static ExperimentData fromJson(JSONObject json, LifecycleController settings) throws JSONException {
        return new ExperimentData(json, settings);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(json.toString());
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public List<String> getPendingItems() {
        return uploadUrls;
    }

    public List<KeySource> getFilters() {
        return filters;
    }

    public List<TargetingRule> getTimeSettings() {
        return timeSettings;
    }

    public Iterable<ExperimentDefinition> getDefinitions() {
        return definitions;
    }

    public Iterable<Experiment> getExperiments() {
        return experiments;
    }

    public List<FilterSource> getFilterResults() {
        return new ArrayList<FilterSource>(experiments);
    }

    public Iterable<ABVariant> getVariants() {
        return variants;
    }

    public ABVariant findVariant(long testId) {
        for (ABVariant variant : variants) {
            if (variant.getTestId() == testId) {
                return variant;
            }
        }
        return null;
    }

    /** Walks the named targeting rules, the experiments and the test variants. */
    public boolean accept(Visitor visitor) {
        for (Rule rule : timeSettings) {
            rule.accept(visitor);
        }
        for (Rule rule : experiments) {
            rule.accept(visitor);
        }
        for (Rule rule : variants) {
            rule.accept(visitor);
        }
        return true;
    }
}
