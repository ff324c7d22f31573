/*
 * Tells its Presenter node to update its changes when run. The NodeStage is kept but never read.
 */
package com.apptimize;

class NodeHandleTask extends Task {
    final Presenter node;
    final NodeStage stage;

    NodeHandleTask(NodeStage stage, Presenter node) {
        this.stage = stage;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.updateChanges();
    }
}
