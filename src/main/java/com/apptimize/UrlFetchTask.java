package com.apptimize;

class UrlFetchTask extends Task {
    final PropertyRequestTask fetchStage;

    UrlFetchTask(PropertyRequestTask fetchStage) {
        this.fetchStage = fetchStage;
    }

    @Override
    public void run() {
        this.fetchStage.loader.logTags.client.fetch(this.fetchStage.url, new FetchResponseCallback(this));
    }
}
