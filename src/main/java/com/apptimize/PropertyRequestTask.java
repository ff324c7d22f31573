package com.apptimize;

/**
 * Fetches the string set behind one targeting-list URL and reports it to the callback.
 */
class PropertyRequestTask extends Task {
    final ConfigSyncer syncer;
    final String url;
    final PropertyListener callback;

    PropertyRequestTask(ConfigSyncer syncer, String url, PropertyListener callback) {
        this.syncer = syncer;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The fetch runs on the calling thread; the UrlFetchTask is not handed to an executor.
        new UrlFetchTask(this).run();
    }
}
