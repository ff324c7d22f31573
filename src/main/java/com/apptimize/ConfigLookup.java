/*
 * Walks rule nodes and, while the activation filter reports true, merges into the builder the
 * remote configuration of each Variant of type config whose value is a JSONObject. visit always
 * returns false, so the walk goes on to every node.
 */
package com.apptimize;

import org.json.JSONObject;

/** Merges the SDK configuration that an active variant of type "config" delivers. */
class ConfigLookup implements Visitor {
    static final String CONFIG_TYPE = "config";
    private final ConfigBuilder builder;
    private ActivationFilter activationFilter;

    ConfigLookup(ConfigBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean visit(Rule node) {
        // The activation filter must be set through setActivationFilter before any Variant is
        // visited.
        if (node instanceof Variant && activationFilter.getValue()) {
            Variant variant = (Variant) node;
            if (CONFIG_TYPE.equals(variant.getType()) && variant.getValue() instanceof JSONObject) {
                builder.merge(RemoteConfig.fromJson((JSONObject) variant.getValue()));
            }
        }
        return false;
    }

    /**
     * Returns the filter it sets, so the call can stand inside an assignment.
     */
    static ActivationFilter setActivationFilter(ConfigLookup lookup, ActivationFilter filter) {
        return lookup.activationFilter = filter;
    }
}
