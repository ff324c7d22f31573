package com.apptimize;

class NodeStartTask extends Task {
    final Presenter node;
    final NodeStage owner;

    NodeStartTask(NodeStage owner, Presenter node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.reset();
    }
}
