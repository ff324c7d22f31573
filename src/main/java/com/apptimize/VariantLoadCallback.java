package com.apptimize;

/** Pins the task's variant, so that the user sees it. */
class VariantLoadCallback extends Task {
    final VariantLoadTask task;

    VariantLoadCallback(VariantLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Without a session nothing is pinned and nothing is logged.
        if (Apptimize.session != null) {
            Apptimize.session.getSessionState().addPinnedTest(task.variantId);
        }
    }
}
