/*
 * Posts a VariantLoadCallback built from this task through ThreadHelper, so the work for variantId
 * happens in that callback.
 */
package com.apptimize;

final class VariantLoadTask extends Task {
    final Long variantId;
    @Override
    public void run() {
        ThreadHelper.post(new VariantLoadCallback(this));
    }

    VariantLoadTask(final Long variantId) {
        this.variantId = variantId;
    }
}
