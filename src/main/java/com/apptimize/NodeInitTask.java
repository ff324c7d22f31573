/*
 * Deferred task that calls flush on the presenter it was built with.
 */
package com.apptimize;

class NodeInitTask extends Task {
    final Presenter node;
    final NodeStage owner;

    NodeInitTask(NodeStage owner, Presenter node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.flush();
    }
}
