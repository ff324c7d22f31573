package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends Task {
    final /* synthetic */ HttpURLConnection val$httpURLConnection;
    final /* synthetic */ StoreManager manager;
    final /* synthetic */ List val$postedEntries;
    @Override
    public void run() {
        manager.ensureInitialized();
        manager.handlePostedEntries(val$postedEntries, val$httpURLConnection);
    }

    PostEntriesTask(final StoreManager manager, final List val$postedEntries, final HttpURLConnection val$httpURLConnection) {
        this.manager = manager;
        this.val$postedEntries = val$postedEntries;
        this.val$httpURLConnection = val$httpURLConnection;
    }
}
