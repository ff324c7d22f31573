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
        if (!activationFilter.getValue() || (settingsEvaluator.isBlocked() && !overrideState.isForced())) {
            return true;
        }
        return next != null && next.visit(node);
    }

    static SettingsEvaluator _access$1502(FilterChain chain, SettingsEvaluator evaluator) {
        return chain.settingsEvaluator = evaluator;
    }

    static OverrideState _access$1602(FilterChain chain, OverrideState state) {
        return chain.overrideState = state;
    }

    static ActivationFilter _access$1702(FilterChain chain, ActivationFilter filter) {
        return chain.activationFilter = filter;
    }
}
