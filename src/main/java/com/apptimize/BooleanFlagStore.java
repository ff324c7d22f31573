package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The results of the named targeting rules; a rule may keep its earlier result. */
public class BooleanFlagStore {
    private final Map<String, Boolean> flags = new HashMap<>();

    /**
     * Returns a copy, so callers can read it outside the lock and cannot change the store.
     */
    public synchronized Map<String, Boolean> getFlags() {
        return new HashMap<>(flags);
    }

    public synchronized void update(List<TargetingRule> rules, ExperimentConfig config) {
        for (TargetingRule rule : rules) {
            // Each rule sees the current flags, including its own earlier result and the results
            // of rules before it in this pass.
            flags.put(rule.getKey(), rule.evaluate(config, flags));
        }
    }
}
