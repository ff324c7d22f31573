package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class SchedulerResponseHandler implements ResponseHandler2<JSONObject> {
  final ServerSyncer scheduler;
  final AtomicReference success;
  final String urlsHash;

  SchedulerResponseHandler(ServerSyncer scheduler, AtomicReference success, String urlsHash) {
    this.scheduler = scheduler;
    this.success = success;
    this.urlsHash = urlsHash;
  }

  @Override
  public void onResponse(JSONObject json, HttpURLConnection connection) {
    success.set(FetchStatus.SUCCESS);
    scheduler.processResponse(json, connection, urlsHash);
    scheduler.onRequestFinished();
  }

  @Override
  public void onErrorResponse(HttpURLConnection connection) {
    success.set(FetchStatus.ERROR_RESPONSE);
    scheduler.handleErrorResponse(connection);
    scheduler.onRequestFinished();
  }

  @Override
  public void onNoResponse() {
    success.set(FetchStatus.NO_RESPONSE);
    scheduler.handleNoResponse();
    scheduler.onRequestFinished();
  }

  @Override
  public void onFailure() {
    success.set(FetchStatus.FAILURE);
    scheduler.handleFailure();
    scheduler.onRequestFinished();
  }
}
