/*
 * Starts a fetch of the stage's URL through the syncer's client. The outcome is routed to a
 * FetchResponseCallback built from this task, which reports back to the same stage.
 */
package com.apptimize;

class UrlFetchTask extends Task {
    final PropertyRequestTask fetchStage;

    UrlFetchTask(PropertyRequestTask fetchStage) {
        this.fetchStage = fetchStage;
    }

    @Override
    public void run() {
        this.fetchStage.syncer.logTags.client.fetch(this.fetchStage.url, new FetchResponseCallback(this));
    }
}
