/*
 * Queues upload tasks for the attached session, and builds and sends one upload request. syncNow
 * submits an UploadPendingTask at once, scheduleSync keeps at most one delayed task pending, and
 * shutdown stops both from queuing more. upload serializes results, overrides, attributes, events
 * and enrolled ids into one JSON body and posts it to the given URLs in turn.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Uploads the session's results and events to the servers that the metadata names, now or a little later. */
public class SyncScheduler {
    private static final String TAG = SyncScheduler.class.getSimpleName();
    /**
     * Delay of a scheduled upload, counted from the scheduleSync call.
     */
    private static final long UPLOAD_DELAY_MS = 5000L;
    private final RequestExecutor requests;
    private SessionState sessionState;
    private Future<?> scheduled;
    private boolean shutdown;

    public SyncScheduler(RequestExecutor requests) {
        this.requests = requests;
    }

    public synchronized void attach(SessionState sessionState) {
        this.sessionState = sessionState;
    }

    public synchronized void syncNow() {
        if (shutdown || sessionState == null) {
            return;
        }
        ThreadPools.background.submit(new UploadPendingTask(sessionState));
    }

    public synchronized void scheduleSync() {
        // While an earlier scheduled task has not finished, further calls add nothing, so a burst
        // of calls gives one upload about five seconds after the first.
        if (shutdown || sessionState == null || (scheduled != null && !scheduled.isDone())) {
            return;
        }
        scheduled = ThreadPools.scheduler.schedule(new UploadPendingTask(sessionState), UPLOAD_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    public HttpURLConnection upload(List<String> urls, ExperimentSource source, ExperimentResults results, Map<String, Object> overrides,
                                    Map<String, Object> userAttributes, long version, List<JSONObject> events, ExperimentState state) {
        JSONObject body = new JSONObject();
        try {
            body.put("hash", source.getHash());
            body.put("metadataVersion", source.getContainer().getVersion());
            JSONArray tests = new JSONArray();
            for (ExperimentInfo info : results.getExperimentsById().values()) {
                tests.put(new JSONObject().put("testId", info.getTestId()).put("values", new JSONObject(info.getValues())));
            }
            // Ended experiments follow the active ones in the same results array, marked with
            // ended true.
            for (ExperimentInfo info : results.getExperiments()) {
                tests.put(new JSONObject().put("testId", info.getTestId()).put("values", new JSONObject(info.getValues())).put("ended", true));
            }
            body.put("results", tests);
            body.put("resultsVersion", version);
            body.put("overrides", new JSONObject(overrides));
            body.put("userAttributes", new JSONObject(userAttributes));
            body.put("events", new JSONArray(events));
            // A null state sends an empty enrolled list.
            body.put("enrolled", new JSONArray(state == null ? new HashSet<Long>() : state.getEnrolledIds()));
        } catch (JSONException e) {
            Logger.logWarningThrowable(TAG, source.getHash(), e);
            return null;
        }
        // URLs are tried in order and the first non-null connection is returned; a null result
        // means every post failed or the body could not be built.
        for (String url : urls) {
            HttpURLConnection connection = requests.post(url, body);
            if (connection != null) {
                return connection;
            }
            Logger.logWarning(TAG, url);
        }
        return null;
    }

    public synchronized void shutdown() {
        shutdown = true;
        if (scheduled != null) {
            // Passing false lets an upload that is already running finish; tasks sent through
            // syncNow are not cancelled here.
            scheduled.cancel(false);
        }
    }
}
