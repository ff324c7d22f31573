/*
 * Keeps, for each enrolled test id, a map from metric name to summed value, plus a list of ended
 * tests awaiting upload. merge replaces both from a fresh assignment, recordEnrollment adds an
 * empty map, addValue and accumulateValue add to every enrolled test at once, and markUploaded
 * drops ended tests once they are sent. version counts changes, so readers of getResults can tell
 * whether anything has moved.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The metric values of the tests that the user takes part in, and of ended tests until they are uploaded. */
public class MetricsStore {
    private final Map<Long, Map<String, Double>> current = new HashMap<>();
    private final List<ExperimentInfo> ended = new ArrayList<>();
    private long version;
    private boolean shutdown;

    public synchronized ExperimentResults getResults() {
        Map<Long, ExperimentInfo> byId = new HashMap<>();
        for (Map.Entry<Long, Map<String, Double>> entry : current.entrySet()) {
            byId.put(entry.getKey(), new ExperimentInfo(entry.getKey(), entry.getValue()));
        }
        return new ExperimentResults(byId, ended, version);
    }

    public synchronized long getVersion() {
        return version;
    }

    public synchronized void merge(Map<Long, ExperimentInfo> assigned, Collection<ExperimentInfo> endedTests) {
        current.clear();
        for (ExperimentInfo info : assigned.values()) {
            current.put(info.getTestId(), new HashMap<>(info.getValues()));
        }
        ended.clear();
        ended.addAll(endedTests);
        version++;
    }

    public synchronized void recordEnrollment(long testId) {
        if (!current.containsKey(testId)) {
            current.put(testId, new HashMap<String, Double>());
            version++;
        }
    }

    /** Adds one occurrence of a value. */
    public synchronized void addValue(String name, double value) {
        // This also counts occurrences: two addValue("spend", 2.5) calls leave spend at 5.0 and
        // spend/count at 2.0 in each enrolled test, and raise version by 4.
        add(name, value);
        add(name + "/count", 1.0);
    }

    /** Adds to the running total of a value. */
    public synchronized void accumulateValue(String name, double value) {
        add(name, value);
    }

    private void add(String name, double value) {
        // After shutdown, added values are ignored and version stays the same; merge and
        // recordEnrollment still work.
        if (shutdown) {
            return;
        }
        for (Map<String, Double> values : current.values()) {
            Double old = values.get(name);
            values.put(name, old == null ? value : old + value);
        }
        version++;
    }

    public synchronized void markUploaded(ExperimentResults results) {
        ended.removeAll(results.getExperiments());
    }

    public synchronized void shutdown() {
        shutdown = true;
    }
}
