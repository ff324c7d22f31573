package com.apptimize;

/**
 * Fetches the string set behind one targeting-list URL and reports it to the callback.
 */
class PropertyRequestTask extends Task {
    final ConfigSyncer loader;
    final String url;
    final PropertyListener callback;

    PropertyRequestTask(ConfigSyncer loader, String url, PropertyListener callback) {
        this.loader = loader;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        new UrlFetchTask(this).run();
    }
}
