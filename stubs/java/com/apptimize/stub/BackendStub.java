/*
 * STUB: a small stand-in for the library's backend, run on loopback for tests and the example.
 * It is not the real service. It keeps every body the library POSTs (event batches, uploads)
 * and answers GETs with what a test or the example gave it (experiment metadata, targeting
 * lists, images). Plain JDK (com.sun.net.httpserver).
 */
package com.apptimize.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStub {
    /** One request body the library sent. */
    public static final class Received {
        public final String path;
        public final String body;

        Received(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private static final class Content {
        final String type;
        final byte[] body;

        Content(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private final Map<String, Content> served = new ConcurrentHashMap<>();
    private final List<Received> received = new ArrayList<>();
    private HttpServer server;

    /** Starts on a free loopback port. */
    public BackendStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL to give the library, e.g. http://127.0.0.1:PORT */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Serves a JSON document (e.g. experiment metadata) at a path. */
    public void serveJson(String path, String json) {
        served.put(path, new Content("application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8)));
    }

    /** Serves a list of strings, one per line (a URL-backed targeting list). */
    public void serveList(String path, List<String> values) {
        served.put(path, new Content("text/plain; charset=utf-8", String.join("\n", values).getBytes(StandardCharsets.UTF_8)));
    }

    /** Serves raw bytes (e.g. an image). */
    public void serveBytes(String path, String contentType, byte[] body) {
        served.put(path, new Content(contentType, body));
    }

    /** The bodies sent so far, oldest first. */
    public synchronized List<Received> getReceived() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) || "PUT".equals(exchange.getRequestMethod())) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                synchronized (this) {
                    received.add(new Received(path, body));
                }
                reply(exchange, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Content content = served.get(path);
            if (content == null) {
                reply(exchange, 404, "text/plain; charset=utf-8", new byte[0]);
            } else {
                reply(exchange, 200, content.type, content.body);
            }
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
