/*
 * Wraps HttpURLConnection for the library's requests. The private request method opens the
 * connection and sends an optional UTF-8 JSON body. It returns the response body as a string for
 * 2xx statuses; otherwise it reports the error to the handler itself and returns null. Each caller
 * then parses that string its own way (as a line set, a JSON object or a raw reply) and passes it
 * to onResponse together with the connection that request stored.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the library's HTTP requests and hands each outcome to a ResponseHandler2.
 */
class RequestExecutor {
    static final String tag = RequestExecutor.class.getSimpleName();
    /**
     * Applied to both connecting and reading, so a stalled server fails a request after about 15
     * seconds in either phase, reaching onFailure through the IOException path.
     */
    private static final int TIMEOUT_MS = 15000;

    /** GETs a list of strings, one per line. */
    void fetch(String url, ResponseHandler2<Set<String>> handler) {
        // request fills this with the connection it opened, since request itself returns only the
        // body and the success callback also needs the connection.
        AtomicReference<HttpURLConnection> connection = new AtomicReference<>();
        String body = request(url, "GET", null, handler, connection);
        if (body == null) {
            return;
        }
        // Lines are trimmed, blank ones dropped and duplicates merged, keeping first-seen order.
        // For example, the lines " a", "", "b", "a" give the set a, b. The trim also strips a
        // trailing carriage return, so CRLF bodies split cleanly.
        Set<String> lines = new LinkedHashSet<>();
        for (String line : body.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        // onResponse is called here rather than in request, because only the caller knows how to
        // parse the body.
        handler.onResponse(lines, connection.get());
    }

    /** GETs a JSON object. */
    void fetchJson(String url, ResponseHandler2<JSONObject> handler) {
        AtomicReference<HttpURLConnection> connection = new AtomicReference<>();
        String body = request(url, "GET", null, handler, connection);
        if (body == null) {
            return;
        }
        try {
            handler.onResponse(new JSONObject(body), connection.get());
        } catch (JSONException e) {
            Logger.logWarningThrowable(tag, url, e);
            handler.onNoResponse();
        }
    }

    /** POSTs a JSON object; returns the connection when the server accepted it, otherwise null. */
    HttpURLConnection post(String url, JSONObject body) {
        // The returned value is whatever ConnectionCallback stores in accepted; request itself
        // never writes this reference.
        AtomicReference<HttpURLConnection> accepted = new AtomicReference<>();
        ConnectionCallback callback = new ConnectionCallback(this, accepted);
        AtomicReference<HttpURLConnection> connection = new AtomicReference<>();
        String reply = request(url, "POST", body.toString(), callback, connection);
        if (reply != null) {
            callback.onResponse(reply, connection.get());
        }
        return accepted.get();
    }

    /** POSTs this device's guid to the registration endpoint. */
    void registerDevice(String endpoint, String guid, ResponseHandler2<String> handler) {
        AtomicReference<HttpURLConnection> connection = new AtomicReference<>();
        // JSONObject.quote escapes the guid and adds its surrounding quotes, so the body stays
        // valid JSON whatever characters the guid holds.
        String reply = request(endpoint, "POST", "{\"guid\":" + JSONObject.quote(guid) + "}", handler, connection);
        if (reply != null) {
            handler.onResponse(reply, connection.get());
        }
    }

    /**
     * Calls onErrorResponse for a non-2xx status, and logs and calls onFailure for an IOException
     * or RuntimeException, returning null in both cases. It never calls onResponse.
     */
    private String request(String url, String method, String body, ResponseHandler2<?> handler,
                           AtomicReference<HttpURLConnection> opened) {
        // Relaxes StrictMode for disk writes during the request; the finally block restores the
        // previous policy whatever the outcome.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            opened.set(connection);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            // Output is enabled only when there is a body to write; a GET passes null and sends
            // none.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, such as 304 or 404, counts as an error response.
            if (code < 200 || code >= 300) {
                handler.onErrorResponse(connection);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                // All bytes are collected before decoding, so a multi-byte UTF-8 character split
                // across two reads still decodes correctly.
                return bytes.toString("UTF-8");
            }
        } catch (IOException | RuntimeException e) {
            Logger.logWarningThrowable(tag, url, e);
            handler.onFailure();
            return null;
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
