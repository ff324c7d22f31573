package com.apptimize;

import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Writes frames to the editor connection, in order, off the caller's thread.
 * A frame is one kind byte (1 text, 2 binary, 3 close), the payload length (4 bytes) and the payload.
 */
class FrameWriter {
    static final int TEXT = 1;
    static final int BINARY = 2;
    static final int CLOSE = 3;

    final Object writeLock = new Object();
    Socket socket;
    final ResponseHandler listener;

    FrameWriter(Socket socket, ResponseHandler listener) {
        this.socket = socket;
        this.listener = listener;
    }

    void write(int kind, byte[] payload) {
        // Five header bytes come before the payload, the length in big-endian order: a 3-byte
        // payload gives an 8-byte frame.
        ByteBuffer frame = ByteBuffer.allocate(5 + payload.length);
        frame.put((byte) kind).putInt(payload.length).put(payload);
        // Frames go to the serial pool so they leave in the order of the calls.
        ThreadPools.serial.execute(new FrameWriteTask(this, frame.array()));
    }

    void close() {
        synchronized (writeLock) {
            socket = null;
        }
    }
}
