package com.apptimize;

class NodeInitTask extends Task {
    final BindingHandler node;
    final NodeInitScheduler owner;

    NodeInitTask(NodeInitScheduler _arg, BindingHandler _node) {
        this.owner = _arg;
        this.node = _node;
    }

    @Override
    public void run() {
        node.flush();
    }
}
