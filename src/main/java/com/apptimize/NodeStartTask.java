package com.apptimize;

class NodeStartTask extends Task {
    final Presenter node;
    final NodeStage owner;

    NodeStartTask(NodeStage _arg, Presenter _node) {
        this.owner = _arg;
        this.node = _node;
    }

    @Override
    public void run() {
        node.reset();
    }
}
