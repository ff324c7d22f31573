/*
 * STUB: a small stand-in for the live editor, run on loopback for tests and the example.
 * It is not the real editor. It accepts the library's editor link (ReportingChannel's transport),
 * keeps every text message the library sends (device header, view hierarchies, screenshots) and
 * sends the commands a test or the example gives it. Frames: one kind byte (1 text, 2 binary,
 * 3 close), a 4-byte length, the payload. Plain JDK.
 */
package com.apptimize.stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EditorStub {
    private ServerSocket server;
    private volatile Socket client;
    private final List<String> received = new ArrayList<>();

    /** Starts on a free loopback port and accepts connections one after another. */
    public EditorStub start() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::acceptLoop, "EditorStub");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
        Socket current = client;
        if (current != null) {
            current.close();
        }
    }

    /** Base URL to give the library, e.g. tcp://127.0.0.1:PORT */
    public String getBaseUrl() {
        return "tcp://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    public boolean isConnected() {
        return client != null;
    }

    /** Sends a command (a JSON text) to the connected library. */
    public synchronized void send(String json) throws IOException {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        out.writeByte(1);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    /** The text messages received so far, oldest first. */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                client = socket;
                DataInputStream in = new DataInputStream(socket.getInputStream());
                int kind;
                while ((kind = in.read()) >= 0) {
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    if (kind == 1) {
                        synchronized (received) {
                            received.add(new String(payload, StandardCharsets.UTF_8));
                        }
                    }
                }
            } catch (IOException e) {
                // connection dropped or server stopped: wait for the next one
            } finally {
                client = null;
            }
        }
    }
}
