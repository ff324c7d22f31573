/*
 * Listener that returns each ABVariant unchanged and passes null to Listener2 as its initial
 * value.
 */
package com.apptimize;

class IdentityEvaluator extends Listener2<ABVariant, ABVariant> {
    public IdentityEvaluator() {
        super(ABVariant.class, null);
    }

    @Override
    protected ABVariant evaluate(final ABVariant variant) {
        return variant;
    }
}
