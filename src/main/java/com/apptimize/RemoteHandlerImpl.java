/*
 * Routes editor messages to a ViewTracker3. Root messages are posted to its scheduler as a
 * ConfigApplyCallback. Updates go through handleUpdate to dispatch, which enqueues a
 * MessageDispatchTask2 on the same scheduler. start refreshes the screen and flush notifies the
 * tracker of changes. The response, error, method-call, apply, accept and receive entry points
 * ignore their message.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Takes the editor's commands from the ReportingChannel and hands them to the view trackers.
 */
class RemoteHandlerImpl implements EventSink2 {
    final ViewTracker3 tracker;

    RemoteHandlerImpl(ViewTracker3 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void showRoot() {
        tracker.refreshScreen();
    }

    @Override
    public void dispatch(JSONObject message) {
        tracker.scheduler.enqueue(new MessageDispatchTask2(this, message));
    }

    @Override
    public void handle(JSONObject message) {
        // handle treats its message as a root message, whereas process below treats its message as
        // an update.
        handleRootMessage(message);
    }

    @Override
    public void handleRootMessage(JSONObject rootMessage) {
        tracker.scheduler.post(new ConfigApplyCallback(tracker, rootMessage));
    }

    @Override
    public void process(JSONObject message) {
        handleUpdate(message);
    }

    @Override
    public void handleUpdate(JSONObject rootMessage) {
        dispatch(rootMessage);
    }

    @Override
    public void apply(JSONObject message) {
    }

    @Override
    public void accept(JSONObject message) {
    }

    @Override
    public void receive(JSONObject message) {
    }

    @Override
    public void start() {
        showRoot();
    }

    @Override
    public void stop() {
    }

    @Override
    public void handleResponse(JSONObject rootMessage) {
    }

    @Override
    public void handleError(JSONObject rootMessage) {
    }

    @Override
    public void handleMethodCall(JSONObject methodArgs) {
    }

    @Override
    public void handleMethodResult(JSONObject methodArgs) {
    }

    @Override
    public void flush() {
        tracker.notifyChanged();
    }
}
