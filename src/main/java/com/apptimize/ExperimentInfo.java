package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** The metric values recorded while the user was enrolled in one test. */
public class ExperimentInfo {
    private final long testId;
    private final Map<String, Double> values;

    public ExperimentInfo(long testId, Map<String, Double> values) {
        this.testId = testId;
        this.values = new HashMap<>(values);
    }

    public long getTestId() {
        return testId;
    }

    public Map<String, Double> getValues() {
        return values;
    }
}
