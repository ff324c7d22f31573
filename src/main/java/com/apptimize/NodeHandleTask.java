package com.apptimize;

class NodeHandleTask extends Task {
    final Presenter node;
    final NodeStage stage;

    NodeHandleTask(NodeStage nodeHandleTask, Presenter presenter) {
        this.stage = nodeHandleTask;
        this.node = presenter;
    }

    @Override
    public void run() {
        this.node.stop();
    }
}
