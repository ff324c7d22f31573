/*
 * Handles one JSON server response. It updates the optional log gate and feeds the optional
 * response pager. When more pages remain it ends the sync as unfinished; otherwise it builds
 * experiment data and hands it to the session state. The session state also receives a
 * SetFlagCallback, which later finishes the sync with true.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseParseTask extends Task {

    final ServerSyncer serverSyncer;
    final JSONObject response;
    final HttpURLConnection httpURLConnection;
    final String urlsHash;

    ResponseParseTask(ServerSyncer serverSyncer, JSONObject response, HttpURLConnection httpURLConnection, String urlsHash) {
        this.serverSyncer = serverSyncer;
        this.response = response;
        this.httpURLConnection = httpURLConnection;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        try {
            // The log gate and the pager are each used only when non-null.
            if (Apptimize.logGate != null) {
                Apptimize.logGate.updateFromJson(response);
            }
            if (serverSyncer.responsePager != null) {
                serverSyncer.responsePager.process(response);
                // While more pages are pending, the sync finishes with false and no experiment
                // data is built from this response.
                if (serverSyncer.responsePager.hasMore()) {
                    serverSyncer.finishSync(false);
                    return;
                }
            }
            ExperimentData experimentData = ExperimentData.fromJson(response, serverSyncer.lifecycleController);
            // getHeaderField returns null when the named header is absent, and that value is
            // passed on as is.
            String headerField = httpURLConnection.getHeaderField(strings[3]);
            Logger.logLocalDebug(ServerSyncer.TAG, strings[2]);
            serverSyncer.sessionState.applyServerMetadata(experimentData, urlsHash, headerField, new SetFlagCallback(this));
        } catch (JSONException e) {
            Logger.logErrorThrowable(ServerSyncer.TAG, strings[0], e);
            return;
        } catch (ParseException e2) {
            Logger.logErrorThrowable(ServerSyncer.TAG, strings[1], e2);
            return;
        }
    }

    private static final String[] strings;

    // Strings are stored XOR-encoded with a five-character key
    static {
        String[] s = {"", "", "", ""};
        char[] c = {121, 2, 59, 70, 4};
        for (int f = 0; f < s.length; f++) {
            char[] g = s[f].toCharArray();
            for (int h = 0; h < g.length; h++) {
                g[h] = (char) (g[h] ^ c[(h % c.length)]);
            }
            s[f] = new String(g).intern();
        }
        strings = s;
    }
}
