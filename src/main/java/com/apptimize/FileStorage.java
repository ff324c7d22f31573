/*
 * Provides a lock that is reentrant within the process and exclusive across processes. The first
 * lock() on a thread takes the ReentrantLock, then opens the lock file and takes a file lock on
 * its channel, blocking until it is free. Nested lock() calls on the same thread only raise the
 * hold count. unlock() releases the file lock and closes the file only at the outermost level,
 * then drops one thread hold, so every lock() must be paired with one unlock().
 */
package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lock shared by all processes of the app, held on a lock file.
 */
class FileStorage implements Storage2 {
    private final File file;
    private final ReentrantLock threadLock = new ReentrantLock();
    private RandomAccessFile lockFile;
    private FileLock fileLock;

    FileStorage(File file) {
        this.file = file;
    }

    @Override
    public void lock() throws IOException {
        threadLock.lock();
        // Nested calls on the holding thread return here, so the file lock is taken once per
        // outermost lock().
        if (threadLock.getHoldCount() > 1) {
            return;
        }
        try {
            lockFile = new RandomAccessFile(file, "rw");
            fileLock = lockFile.getChannel().lock();
        } catch (IOException | RuntimeException e) {
            // On failure the file is closed and the thread hold dropped, so a failed lock() leaves
            // nothing held and must not be followed by unlock().
            if (lockFile != null) {
                lockFile.close();
                lockFile = null;
            }
            threadLock.unlock();
            throw e;
        }
    }

    @Override
    public void unlock() throws IOException {
        try {
            // Only the outermost unlock releases the file lock; inner ones just drop a hold count.
            if (threadLock.getHoldCount() == 1) {
                try {
                    fileLock.release();
                } finally {
                    fileLock = null;
                    lockFile.close();
                    lockFile = null;
                }
            }
        } finally {
            threadLock.unlock();
        }
    }
}
