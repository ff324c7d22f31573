/*
 * Writes one byte frame to the writer's socket and flushes it while holding the writer's write
 * lock, so frames from separate tasks do not interleave. If the socket is null, the frame is
 * dropped. I/O and runtime exceptions are handed to the writer's listener instead of being thrown.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteTask extends Task {
    final byte[] frame;
    final FrameWriter writer;

    FrameWriteTask(FrameWriter writer, byte[] frame) {
        this.writer = writer;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            synchronized (this.writer.writeLock) {
                if (this.writer.socket == null) {
                    return;
                }
                final OutputStream outputStream = this.writer.socket.getOutputStream();
                outputStream.write(this.frame);
                outputStream.flush();
            }
        }
        catch (IOException ex) {
            this.writer.listener.onError(ex);
        }
        catch (RuntimeException ex) {
            this.writer.listener.onError(ex);
        }
    }
}
