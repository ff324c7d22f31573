/*
 * Resets the stored Presenter node when run. The AdapterStage reference is kept but run never
 * reads it.
 */
package com.apptimize;

class AdapterRefreshTask extends Task {
    final Presenter adapterViewNode;
    final AdapterStage stage;

    AdapterRefreshTask(AdapterStage adapterStage, Presenter adapterViewNode) {
        this.stage = adapterStage;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.reset();
    }
}
