/*
 * Handles one request's outcome. It publishes a successful connection through a shared
 * AtomicReference, logs an info line on failure, and ignores the no-response and error-response
 * outcomes.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionCallback implements ResponseHandler2<String> {
    private static final String tag;

    // XOR-decodes the stored message
    static {
        byte key_length = 5;
        String encoded_tag = "";
        char[] tag_chars = encoded_tag.toCharArray();
        char c;
        // Each character is XORed with key slot i % 5, so the five-character key repeats along the
        // string; the result is interned.
        for (int i = 0; i < tag_chars.length; i++) {
            switch (i % key_length) {
                case 0:  c = 'g'; break;
                case 1:  c = 'Y'; break;
                case 2:  c = ']'; break;
                case 3:  c = 'y'; break;
                default: c = '(';
            }
            tag_chars[i] = (char) (c ^ tag_chars[i]);
        }
        tag = new String(tag_chars).intern();
    }

    final RequestExecutor owner;
    final AtomicReference successHttpUrlConnection;

    ConnectionCallback(RequestExecutor owner, AtomicReference successHttpUrlConnection) {
        this.owner = owner;
        this.successHttpUrlConnection = successHttpUrlConnection;
    }

    @Override
    public void onResponse(String body, HttpURLConnection connection) {
        // The caller holds the same AtomicReference, so it can read the connection after the
        // request finishes; the other outcomes leave the reference unchanged.
        successHttpUrlConnection.set(connection);
    }

    @Override
    public void onNoResponse() {
    }

    @Override
    public void onFailure() {
        Logger.logReleaseInfo(RequestExecutor.tag, tag);
    }

    @Override
    public void onErrorResponse(HttpURLConnection connection) {
    }
}
