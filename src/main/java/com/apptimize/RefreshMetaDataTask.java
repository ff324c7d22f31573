/*
 * Holds experiment metadata with its URL hash, etag and force flag. On run it hands all four,
 * unchanged, to the session state's applyMetadata.
 */
package com.apptimize;

class RefreshMetaDataTask extends Task {

    final SessionState sessionState;
    final ExperimentData metaData;
    final String urlHash;
    final String etag;
    final boolean force;

    RefreshMetaDataTask(final SessionState sessionState, ExperimentData metaData, String urlHash, String etag, boolean force) {
        this.sessionState = sessionState;
        this.metaData = metaData;
        this.urlHash = urlHash;
        this.etag = etag;
        this.force = force;
    }

    @Override
    public void run() {
        sessionState.applyMetadata(metaData, urlHash, etag, force);
    }
}
