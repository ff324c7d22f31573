/*
 * Runs one metadata download at a time. forceSync claims the inProgress flag and hands an
 * EnsureSyncTask to the background pool. trySync fetches the URL through a
 * SchedulerResponseHandler that is given this syncer. finish releases the flag so that a later
 * forceSync can start another sync.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Downloads the experiment metadata from the server and hands it to the session, one sync at a time.
 */
class ServerSyncer {
    static final String TAG = ServerSyncer.class.getSimpleName();

    final SessionState sessionState;
    ResponsePager responsePager;
    private final String url;
    final LifecycleController lifecycleController;
    private final RequestExecutor requests;
    /**
     * True from the moment forceSync claims a sync until finish() runs; guarded by this object's
     * monitor.
     */
    private boolean inProgress = false;

    ServerSyncer(SessionState sessionState, String appKey, String url, LifecycleController lifecycleController, RequestExecutor requests) {
        this.sessionState = sessionState;
        this.url = url;
        this.lifecycleController = lifecycleController;
        this.requests = requests;
    }

    void forceSync() {
        // The test and the set happen under one lock, so two threads calling at once submit only
        // one task; a call made while the flag is set returns without doing anything.
        synchronized (this) {
            if (inProgress) {
                return;
            }
            inProgress = true;
        }
        ThreadPools.background.submit(new EnsureSyncTask(this, lifecycleController));
    }

    boolean trySync() {
        final AtomicReference<FetchStatus> status = new AtomicReference<FetchStatus>();
        requests.fetchJson(url, new SchedulerResponseHandler(this, status, String.valueOf(url.hashCode())));
        // Reads the status after fetchJson returns; if the handler has not set it by then, get()
        // gives null and the sync counts as failed.
        return status.get() == FetchStatus.SUCCESS;
    }

    void processResponse(JSONObject json, HttpURLConnection connection, String urlsHash) {
        new ResponseParseTask(this, json, connection, urlsHash).run();
    }

    void onRequestFinished() {
        Logger.logLocalDebug(TAG, url);
    }

    void handleErrorResponse(HttpURLConnection connection) {
        Logger.logWarning(TAG, url);
    }

    void handleNoResponse() {
        Logger.logWarning(TAG, url);
    }

    void handleFailure() {
        Logger.logWarning(TAG, url);
    }

    void runFallback() {
        sessionState.runDeferredIfReady();
    }

    void finishSync(boolean complete) {
        // An incomplete sync fetches again instead of finishing, and inProgress stays set
        // meanwhile.
        if (complete) {
            new FinishSyncTask(this).run();
        } else {
            trySync();
        }
    }

    synchronized void finish() {
        inProgress = false;
    }
}
