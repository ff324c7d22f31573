package com.apptimize;

class AdapterViewTask extends Task {
    final AdapterViewScheduler owner;
    final Listener adapterViewNode;

    AdapterViewTask(AdapterViewScheduler _arg, Listener _adapterViewNode) {
        this.owner = _arg;
        this.adapterViewNode = _adapterViewNode;
    }

    @Override
    public void run() {
        adapterViewNode.refresh();
    }
}
