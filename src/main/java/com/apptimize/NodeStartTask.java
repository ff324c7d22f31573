package com.apptimize;

class NodeStartTask extends Task {
    final BindingHandler node;
    final NodeStartScheduler owner;

    NodeStartTask(NodeStartScheduler _arg, BindingHandler _node) {
        this.owner = _arg;
        this.node = _node;
    }

    @Override
    public void run() {
        node.reset();
    }
}
