/*
 * Decides whether a filter provider is active by combining an override state, a sampler and a
 * settings evaluator. The three are set through the static setters, and those setters must run
 * before evaluate. Checks run in a fixed order, so the force flags at the end override any earlier
 * denial.
 */
package com.apptimize;

class ActivationFilter extends Listener2<FilterProvider, Boolean> {
    private OverrideState overrideState;
    private Sampler sampler;
    private SettingsEvaluator evaluator;

    @Override
    protected Boolean evaluate(final FilterProvider filterProvider) {
        // An active override ends the evaluation here, but only for ABVariant inputs; other
        // providers go through the full chain.
        if (this.overrideState.isActive() && filterProvider instanceof ABVariant) {
            return this.overrideState.getOverrideValue();
        }

        // Starts from the listener's current value; the constructor passes true to Listener2.
        boolean allowed = this.getValue();

        if (!this.evaluator.isAllowed()) {
            allowed = false;
        }

        if (filterProvider instanceof SampledFilterProvider) {
            if (!this.sampler.isSampledIn()) {
                allowed = false;
            }
        }

        // Force flags run last, so a provider that was sampled out or disallowed still returns
        // true when either evaluator or override reports forced.
        if (this.evaluator.isForced()) {
            allowed = true;
        }

        if (this.overrideState.isForced()) {
            allowed = true;
        }

        return allowed;
    }

    public ActivationFilter() {
        super(FilterProvider.class, true);
    }

    static Sampler setSampler(ActivationFilter filter, Sampler sampler) {
        return filter.sampler = sampler;
    }

    static SettingsEvaluator setSettingsEvaluator(ActivationFilter filter, SettingsEvaluator evaluator) {
        return filter.evaluator = evaluator;
    }

    static OverrideState setOverrideState(ActivationFilter filter, OverrideState overrideState) {
        return filter.overrideState = overrideState;
    }
}
