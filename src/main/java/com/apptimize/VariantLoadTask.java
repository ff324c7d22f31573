package com.apptimize;

final class VariantLoadTask extends Task {
    final /* synthetic */ Long val$variantId;
    @Override
    public void run() {
        ThreadHelper.post(new VariantLoadCallback(this));
    }

    VariantLoadTask(final Long val$variantId) {
        this.val$variantId = val$variantId;
    }
}
