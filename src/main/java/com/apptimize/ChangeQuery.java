package com.apptimize;

/** Walks the experiments and shows each experiment and each of its changes to a ChangeHandler. */
class ChangeQuery extends TaskBase {
    private final ChangeHandler changeHandler;

    ChangeQuery(ChangeHandler changeHandler) {
        super(null);
        this.changeHandler = changeHandler;
    }

    @Override
    ChangeQuery addFilter(Listener2<?, ?> filter) {
        // Overridden only to return ChangeQuery, so the calls chain.
        super.addFilter(filter);
        return this;
    }

    @Override
    boolean handle(Rule node) {
        if (node instanceof Experiment) {
            // The result for an experiment is the negation of the handler's answer; for a change,
            // the answer is ignored and the result is false.
            return !changeHandler.onExperiment((Experiment) node);
        }
        if (node instanceof BuildFlags) {
            changeHandler.onChange((BuildFlags) node);
        }
        return false;
    }
}
