/*
 * Drops the call stack inspector's cached thread stack by setting it to null.
 */
package com.apptimize;

class ClearHolderTask extends Task {
    final CallStackInspector callStackInspector;

    ClearHolderTask(CallStackInspector callStackInspector) {
        this.callStackInspector = callStackInspector;
    }

    @Override
    public void run() {
        // Locks on this task object, not on the inspector.
        synchronized (this) {
            this.callStackInspector.threadStackCache = null;
        }
    }
}
