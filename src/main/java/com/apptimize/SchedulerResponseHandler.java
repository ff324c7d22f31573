/*
 * Routes the four outcomes of a server request to a ServerSyncer. Each callback first publishes a
 * FetchStatus into the shared status reference, then runs the syncer's handler for that outcome,
 * and finally calls onRequestFinished. urlsHash is passed on only for a successful JSON response.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class SchedulerResponseHandler implements ResponseHandler2<JSONObject> {
  final ServerSyncer syncer;
  final AtomicReference status;
  final String urlsHash;

  SchedulerResponseHandler(ServerSyncer syncer, AtomicReference status, String urlsHash) {
    this.syncer = syncer;
    this.status = status;
    this.urlsHash = urlsHash;
  }

  @Override
  public void onResponse(JSONObject json, HttpURLConnection connection) {
    status.set(FetchStatus.SUCCESS);
    syncer.processResponse(json, connection, urlsHash);
    syncer.onRequestFinished();
  }

  @Override
  public void onErrorResponse(HttpURLConnection connection) {
    status.set(FetchStatus.ERROR_RESPONSE);
    syncer.handleErrorResponse(connection);
    syncer.onRequestFinished();
  }

  @Override
  public void onNoResponse() {
    status.set(FetchStatus.NO_RESPONSE);
    syncer.handleNoResponse();
    syncer.onRequestFinished();
  }

  @Override
  public void onFailure() {
    status.set(FetchStatus.FAILURE);
    syncer.handleFailure();
    syncer.onRequestFinished();
  }
}
