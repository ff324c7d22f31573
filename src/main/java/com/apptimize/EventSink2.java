/*
 * Callback interface that delivers JSON messages of several kinds to a sink. Delivery is bracketed
 * by start and stop, and showRoot and flush are the only handlers that take no message argument.
 */
package com.apptimize;

import org.json.JSONObject;

public interface EventSink2
{

    void start();

    void handleRootMessage(final JSONObject rootMessage);

    void stop();

    void handleResponse(final JSONObject rootMessage);

    void handleUpdate(final JSONObject rootMessage);

    void handleError(final JSONObject rootMessage);

    void handleMethodCall(final JSONObject methodArgs);

    void handleMethodResult(final JSONObject methodArgs);

    void showRoot();

    void handle(final JSONObject message);

    void process(final JSONObject message);

    void apply(final JSONObject message);

    void accept(final JSONObject message);

    void dispatch(final JSONObject message);

    void receive(final JSONObject message);

    void flush();
}
