/*
 * Gathers static helpers: a process-wide device id read from or written to a file in the cache
 * directory, UTF-8 file reading, and small helpers for maps, null counts and null-safe equality.
 * getDeviceId caches its result in a static field. setCacheDirectory must therefore run before the
 * first call for the id to be stored; an id made before that stays for the rest of the process and
 * is never written.
 */
package com.apptimize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * File, time and value helpers, and the SDK's device id.
 */
final class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String DEVICE_ID_FILE = "device_id";

    /**
     * Null until setCacheDirectory runs; read under the class lock by getDeviceId.
     */
    private static File cacheDirectory;
    private static String deviceId;

    static synchronized void setCacheDirectory(File directory) {
        cacheDirectory = directory;
    }

    static long timestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the id of this install: kept in the cache directory once that is known, else made for this process.
     */
    static synchronized String getDeviceId() {
        // Once set, the id never changes in this process, even if the cache directory is set or
        // changed later.
        if (deviceId != null) {
            return deviceId;
        }
        File file = cacheDirectory == null ? null : new File(cacheDirectory, DEVICE_ID_FILE);
        String stored = file != null && file.exists() ? readFile(file) : null;
        // An empty or unreadable file counts as absent, so a fresh id replaces it.
        if (stored != null && stored.length() > 0) {
            deviceId = stored;
            return deviceId;
        }
        String id = UUID.randomUUID().toString();
        if (file != null) {
            try {
                writeFile(file, id);
            } catch (IOException e) {
                // A failed write is only logged; the new id is still used in this process, but the
                // next process may find no stored id and make a different one.
                Logger.logLocalDebugThrowable(TAG, describeException(e), e);
            }
        }
        deviceId = id;
        return deviceId;
    }

    static String describeException(Exception e) {
        return e.getClass().getName() + ": " + e.getMessage();
    }

    /**
     * Returns the file's text, or null if it can't be read.
     */
    static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads the whole stream and decodes it as UTF-8; any IOException, a missing file
            // included, yields null.
            return new String(CryptoUtils.readAll(in), UTF8);
        } catch (IOException e) {
            Logger.logLocalDebugThrowable(TAG, describeException(e), e);
            return null;
        } finally {
            if (in != null) {
                // Close errors are swallowed so they cannot replace the value already returned.
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static void writeFile(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(UTF8));
        } finally {
            out.close();
        }
    }

    /**
     * Each key becomes its String.valueOf form (a null key becomes "null") and each value is cast
     * to type. A value of another type throws ClassCastException, and keys with the same string
     * form keep only the last one in iteration order.
     */
    static <T> Map<String, T> castValues(Map<?, ?> map, Class<T> type) {
        Map<String, T> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), type.cast(entry.getValue()));
        }
        return result;
    }

    /**
     * For example countNonNull(a, null, b) with a and b set returns 2; with no arguments it
     * returns 0.
     */
    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Two nulls are equal, and a null never equals a non-null; otherwise first.equals decides.
     */
    static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
