package com.apptimize;

class NodeInitTask extends Task {
    final Presenter node;
    final NodeStage owner;

    NodeInitTask(NodeStage _arg, Presenter _node) {
        this.owner = _arg;
        this.node = _node;
    }

    @Override
    public void run() {
        node.flush();
    }
}
