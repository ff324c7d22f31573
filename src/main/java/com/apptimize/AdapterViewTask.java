/*
 * Deferred task that, when run, calls reset on the adapter-view presenter it was constructed with.
 */
package com.apptimize;

class AdapterViewTask extends Task {
    final AdapterStage owner;
    final Presenter adapterViewNode;

    AdapterViewTask(AdapterStage owner, Presenter adapterViewNode) {
        this.owner = owner;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        adapterViewNode.reset();
    }
}
