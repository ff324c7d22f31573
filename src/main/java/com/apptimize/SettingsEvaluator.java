package com.apptimize;

import java.util.List;

/**
 * Evaluates the force and allow conditions of a filter provider against the settings.
 */
public class SettingsEvaluator extends Listener2<FilterProvider, EvalResult> {
    private final ExperimentConfig settings;

    public SettingsEvaluator(final ExperimentConfig settings) {
        super(FilterProvider.class, EvalResult.defaultResult());

        this.settings = settings;
    }

    @Override
    protected EvalResult evaluate(final FilterProvider filterProvider) {
        final boolean shortCircuit = Listener2.shortCircuit;
        final boolean forceMatches = anyMatch(filterProvider
            .getForceConditions(), this.settings);
        final boolean allowMatches = allMatch(filterProvider
            .getAllowConditions(), this.settings);

        boolean blocked = this.isBlocked();

        if (forceMatches) {
            blocked = false;
        }

        if (!forceMatches && !allowMatches) {
            blocked = true;
        }

        final EvalResult out = new EvalResult(
            blocked ? BlockState.BLOCKED : BlockState.NOT_BLOCKED,
            forceMatches ? ForceState.MATCH : ForceState.NO_MATCH,
            allowMatches ? AllowState.MATCH : AllowState.NO_MATCH
        );

        if (shortCircuit) {
            Task.counter++;
        }

        return out;
    }

    /**
     * This method evaluates the passed in list of
     * <code>KeySource</code> to determine whether any are true or not.
     *
     * @return this returns true if any of the conditions return true.
     */
    private static boolean anyMatch(final List<KeySource> conditions, final ExperimentConfig config) {
        final boolean shortCircuit = Listener2.shortCircuit;

        for (final KeySource condition : conditions) {
            final Boolean matches = condition.evaluate(config);

            if (matches != null && matches) {
                return true;
            }

            if (shortCircuit) {
                break;
            }
        }

        return false;
    }

    /**
     * This method evaluates the passed in list of
     * <code>KeySource</code> to determine whether all are true or not.
     *
     * @return this returns true if all of the conditions return true.
     *         If conditions is <code>null</code> this method returns true
     */
    private static boolean allMatch(final List<KeySource> conditions, final ExperimentConfig config) {
        final boolean shortCircuit = Listener2.shortCircuit;

        if (conditions == null) {
            return true;
        }

        for (final KeySource condition : conditions) {
            final Boolean matches = condition.evaluate(config);

            if (matches == null || !matches) {
                return false;
            }

            if (shortCircuit) {
                break;
            }
        }

        return true;
    }

    /**
     * @return the blocked flag of the current result
     */
    public boolean isBlocked() {
        return this.getValue().blocked;
    }

    /**
     * @return the allowed flag of the current result
     */
    public boolean isAllowed() {
        return this.getValue().allowed;
    }

    /**
     * @return the forced flag of the current result
     */
    public boolean isForced() {
        return this.getValue().forced;
    }
}
