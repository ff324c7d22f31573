package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** Builds the experiment state of a stored source that holds no experiment data: nothing is enrolled. */
class StateFactory {
    static ExperimentState create(Storage storage, LifecycleController settings) {
        // Null when nothing is stored or the stored state cannot be read; otherwise empty
        // collections mean no enrollment.
        ExperimentSource source = new SnapshotHolder(storage, settings, false).get();
        if (source == null) {
            return null;
        }
        return new ExperimentState(source, new HashMap<String, Variant>(), new HashMap<String, Variant>(), new HashMap<String, Long>(),
                new HashSet<Long>(), new HashSet<String>(), new ArrayList<ConfigFlags>());
    }
}
