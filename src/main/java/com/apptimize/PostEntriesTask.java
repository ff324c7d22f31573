/*
 * Makes sure the store manager is initialized, then passes the posted JSON entries and the
 * HttpURLConnection to the manager's handlePostedEntries, so the handling happens when the task
 * runs.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

class PostEntriesTask extends Task {
    final HttpURLConnection connection;
    final StoreManager manager;
    final List<JSONObject> postedEntries;
    @Override
    public void run() {
        manager.ensureInitialized();
        manager.handlePostedEntries(postedEntries, connection);
    }

    PostEntriesTask(final StoreManager manager, final List<JSONObject> postedEntries, final HttpURLConnection connection) {
        this.manager = manager;
        this.postedEntries = postedEntries;
        this.connection = connection;
    }
}
