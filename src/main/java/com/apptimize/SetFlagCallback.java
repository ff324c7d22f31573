/*
 * Completion callback that finishes its ResponseParseTask's server sync with true, marking that
 * sync as successful.
 */
package com.apptimize;

class SetFlagCallback extends Task {
    final ResponseParseTask responseParseTask;

    SetFlagCallback(ResponseParseTask responseParseTask) {
        this.responseParseTask = responseParseTask;
    }

    @Override
    public void run() {
        this.responseParseTask.serverSyncer.finishSync(true);
    }
}
