/*
 * Keeps a link to the editor on a daemon thread. While running is set, run opens a socket to the
 * base URL's host and port, sends the device metadata, and tells the listener it started. It then
 * reads length-prefixed frames until the stream ends, a close frame arrives or an error occurs,
 * and retries after one second. Frames go to the NetworkCallback. handleMessage parses text into
 * JSON for the listener, and handleError stores the close reason. writer and socket are shared
 * across threads; close clears them and tells the listener it stopped.
 */
package com.apptimize;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor link's transport: keeps a socket connection to the editor at the base URL open,
 * reconnecting when it drops, sends JSON messages as text frames and hands received ones on.
 */
class ResponseHandler extends Task {
    private static final String logTag = ResponseHandler.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long RETRY_MILLIS = 1000;

    private final String baseUrl;
    private final DeviceMetadata metaData;
    private final JsonHandler listener;
    private final NetworkCallback callback = new NetworkCallbackAdapter(this);
    /**
     * Volatile because stop runs on other threads while the loop thread checks this flag between
     * steps.
     */
    private volatile boolean running;
    /**
     * Guarded by this lock; null means no loop thread exists, so start creates one and run clears
     * it on exit.
     */
    private Thread thread;
    private volatile Socket socket;
    private volatile FrameWriter writer;
    /**
     * Holds the last close message or exception message, and is empty until one occurs; a
     * reconnect does not clear it.
     */
    private volatile String reason = "";

    ResponseHandler(String baseUrl, DeviceMetadata metaData, JsonHandler listener, LifecycleController config) {
        this.baseUrl = baseUrl;
        this.metaData = metaData;
        this.listener = listener;
    }

    /**
     * Calling start while the thread is alive only sets running, so a second thread is never
     * created.
     */
    synchronized void start() {
        running = true;
        if (thread == null) {
            thread = new Thread(this, logTag);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Clears running before closing, so the loop exits instead of reconnecting; a loop in its
     * pause exits once the pause ends.
     */
    synchronized void stop() {
        running = false;
        close();
    }

    /**
     * Drops the connection; while running, the transport connects again.
     */
    void reset() {
        close();
    }

    boolean isConnected() {
        return writer != null;
    }

    String getReason() {
        return reason;
    }

    void send(JSONObject message) {
        // Reads the volatile field once, so a concurrent close cannot null it between the check
        // and the write.
        FrameWriter current = writer;
        if (current == null) {
            Logger.logDebug(logTag, baseUrl);
            return;
        }
        current.write(FrameWriter.TEXT, message.toString().getBytes(UTF8));
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                // thread is cleared under the same lock that start uses to check it, so a racing
                // start either keeps this loop going or creates a new thread.
                if (!running) {
                    thread = null;
                    return;
                }
            }
            try {
                URI uri = URI.create(baseUrl);
                // Uses only the host and port. URI.getPort gives -1 when no port is set, which
                // makes Socket throw and the loop retry.
                Socket connection = new Socket(uri.getHost(), uri.getPort());
                socket = connection;
                writer = new FrameWriter(connection, this);
                // A stop that came while connecting found these fields still null, so the new
                // connection is closed here instead.
                if (!running) {
                    close();
                    continue;
                }
                if (metaData != null) {
                    send(metaData.toJson());
                }
                listener.onStart();
                read(new DataInputStream(connection.getInputStream()));
            } catch (IOException e) {
                // An IOException after a deliberate stop or reset finds running false or socket
                // null, and is not reported.
                if (running && socket != null) {
                    callback.onException(e);
                }
            } catch (JSONException e) {
                callback.onException(e);
            } catch (RuntimeException e) {
                callback.onException(e);
            }
            // Each attempt ends in close, so the listener's onStop and the socket cleanup run
            // before any retry.
            close();
            if (running) {
                try {
                    Thread.sleep(RETRY_MILLIS);
                } catch (InterruptedException e) {
                    // An interrupt during the pause ends the loop, and clearing thread lets a
                    // later start create a new one.
                    synchronized (this) {
                        thread = null;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Each frame is one kind byte, then a four-byte big-endian length read by readInt, then that
     * many payload bytes.
     */
    private void read(DataInputStream in) throws IOException {
        while (true) {
            int kind = in.read();
            // Only an end of stream between frames counts as finished; an end inside a frame
            // throws EOFException from readInt or readFully.
            if (kind < 0) {
                callback.onFinished();
                return;
            }
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            if (kind == FrameWriter.TEXT) {
                callback.onMessage(new String(payload, UTF8));
            } else if (kind == FrameWriter.BINARY) {
                callback.onData(payload);
            } else if (kind == FrameWriter.CLOSE) {
                // A close payload is a four-byte code followed by the UTF-8 reason; a payload
                // under four bytes makes getInt throw.
                ByteBuffer buffer = ByteBuffer.wrap(payload);
                int code = buffer.getInt();
                callback.onError(code, new String(payload, 4, payload.length - 4, UTF8));
                return;
            } else {
                // An unknown kind byte ends the connection as an I/O error, with the kind as its
                // message.
                throw new EOFException(String.valueOf(kind));
            }
        }
    }

    void finish() {
        close();
    }

    void handleMessage(String message) {
        try {
            // A message that is not valid JSON is logged and dropped, and the connection stays up.
            listener.handle(new JSONObject(message));
        } catch (JSONException e) {
            Logger.logWarningThrowable(logTag, message, e);
        }
    }

    void handleData(byte[] data) {
        handleMessage(new String(data, UTF8));
    }

    void handleError(String message) {
        reason = message;
    }

    void handleException(Exception e) {
        reason = String.valueOf(e.getMessage());
        Logger.logDebugThrowable(logTag, baseUrl, e);
    }

    void onError(Exception e) {
        handleException(e);
        close();
    }

    /**
     * Swaps both fields to null before closing them, so senders see no writer and a later close
     * finds nothing to do. onStop fires only when a writer existed.
     */
    void close() {
        FrameWriter current = writer;
        Socket connection = socket;
        writer = null;
        socket = null;
        if (current != null) {
            current.close();
            listener.onStop();
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                Logger.logDebugThrowable(logTag, baseUrl, e);
            }
        }
    }
}
