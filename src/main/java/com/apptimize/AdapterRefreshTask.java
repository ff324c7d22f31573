package com.apptimize;

class AdapterRefreshTask extends Task {
    final Listener adapterViewNode;
    final AdapterStage stage;

    AdapterRefreshTask(AdapterStage adapterStage, Listener adapterViewNode) {
        this.stage = adapterStage;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.refresh();
    }
}
