package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Enrolls the user in the active test variants that the walk reaches and records the values they set. */
class ExperimentResolver implements Visitor {
    private final Map<Long, ExperimentInfo> previous;
    private final Map<Long, ExperimentInfo> assigned;
    private final Set<Long> enrolledIds;
    private final Map<String, Variant> variants;
    private final Map<String, Long> keyTimes;
    private final List<ConfigFlags> configFlags;
    private IdentityEvaluator identityEvaluator;
    private ActivationFilter activationFilter;

    ExperimentResolver(Map<Long, ExperimentInfo> previous, Map<Long, ExperimentInfo> assigned, Set<Long> enrolledIds,
                       Map<String, Variant> variants, Map<String, Long> keyTimes, List<ConfigFlags> configFlags,
                       LifecycleController settings) {
        this.previous = previous;
        this.assigned = assigned;
        this.enrolledIds = enrolledIds;
        this.variants = variants;
        this.keyTimes = keyTimes;
        this.configFlags = configFlags;
    }

    @Override
    public boolean visit(Rule node) {
        ABVariant owner = identityEvaluator.getValue();
        if (owner == null || !activationFilter.getValue()) {
            return false;
        }
        if (node == owner) {
            long testId = owner.getTestId();
            enrolledIds.add(testId);
            ExperimentInfo info = previous.get(testId);
            assigned.put(testId, info != null ? info : new ExperimentInfo(testId, new HashMap<String, Double>()));
        } else if (node instanceof Variant) {
            Variant variant = (Variant) node;
            variants.put(variant.getKey(), variant);
            keyTimes.put(variant.getKey(), owner.getTestId());
        } else if (node instanceof SingleItemEntry) {
            configFlags.add(((SingleItemEntry) node).getItem());
        }
        return false;
    }

    static IdentityEvaluator setIdentityEvaluator(ExperimentResolver resolver, IdentityEvaluator evaluator) {
        return resolver.identityEvaluator = evaluator;
    }

    static ActivationFilter setActivationFilter(ExperimentResolver resolver, ActivationFilter filter) {
        return resolver.activationFilter = filter;
    }
}
