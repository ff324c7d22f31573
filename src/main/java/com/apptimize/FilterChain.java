package com.apptimize;

/** Stops the walk at nodes that targeting blocks or that are not active; hands the others to the next visitor. */
class FilterChain implements Visitor {
    private final Visitor next;
    private SettingsEvaluator settingsEvaluator;
    private OverrideState overrideState;
    private ActivationFilter activationFilter;

    FilterChain(Visitor next) {
        this.next = next;
    }

    @Override
    public boolean visit(Rule node) {
        // An inactive node is passed over even when forced; a blocked one is passed over unless
        // the override forces it. All three collaborators must be set first, or this throws
        // NullPointerException.
        if (!activationFilter.getValue() || (settingsEvaluator.isBlocked() && !overrideState.isForced())) {
            return true;
        }
        // With no next visitor, an admitted node gives false.
        return next != null && next.visit(node);
    }

    /**
     * Returns the value set, so the call can stand in an expression.
     */
    static SettingsEvaluator setSettingsEvaluator(FilterChain chain, SettingsEvaluator evaluator) {
        return chain.settingsEvaluator = evaluator;
    }

    static OverrideState setOverrideState(FilterChain chain, OverrideState state) {
        return chain.overrideState = state;
    }

    static ActivationFilter setActivationFilter(FilterChain chain, ActivationFilter filter) {
        return chain.activationFilter = filter;
    }
}
