package com.apptimize;

class AdapterViewTask extends Task {
    final AdapterStage owner;
    final Presenter adapterViewNode;

    AdapterViewTask(AdapterStage _arg, Presenter _adapterViewNode) {
        this.owner = _arg;
        this.adapterViewNode = _adapterViewNode;
    }

    @Override
    public void run() {
        adapterViewNode.reset();
    }
}
