/*
 * Wraps a host so that its runCore call can be scheduled as a task.
 */
package com.apptimize;

class InvokeCoreTask extends Task {
    final CoreHost host;
    @Override
    public void run() {
        host.runCore();
    }

    InvokeCoreTask(final CoreHost host) {
        this.host = host;
    }
}
