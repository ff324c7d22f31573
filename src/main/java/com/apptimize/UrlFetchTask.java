package com.apptimize;

class UrlFetchTask extends Task {
    final FetchStage fetchStage;

    UrlFetchTask(FetchStage fetchStage) {
        this.fetchStage = fetchStage;
    }

    @Override
    public void run() {
        this.fetchStage.loader.owner.client.fetch(this.fetchStage.url, new FetchResponseCallback(this));
    }
}
