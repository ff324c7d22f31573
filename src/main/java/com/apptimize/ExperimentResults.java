package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The results of the tests that the user is enrolled in, and of those that ended and still wait for upload. */
public class ExperimentResults {
    private final Map<Long, ExperimentInfo> experimentsById;
    private final List<ExperimentInfo> experiments;
    private final long version;

    public ExperimentResults(Map<Long, ExperimentInfo> experimentsById, List<ExperimentInfo> experiments, long version) {
        this.experimentsById = Collections.unmodifiableMap(new HashMap<>(experimentsById));
        this.experiments = Collections.unmodifiableList(new ArrayList<>(experiments));
        this.version = version;
    }

    public Collection<ExperimentInfo> getExperiments() {
        return experiments;
    }

    public Map<Long, ExperimentInfo> getExperimentsById() {
        return experimentsById;
    }

    public long getVersion() {
        return version;
    }
}
