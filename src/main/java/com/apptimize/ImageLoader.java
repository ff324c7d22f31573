/*
 * Loads bitmaps for URIs on an executor, keeping a file cache in a subdirectory of the app's files
 * directory. loadAsync only queues a task, while loadImage does the work. For URIs whose scheme
 * matches one of two configured schemes, it tries the cache file first. Otherwise it calls
 * download, which checks connectivity, waits on the PendingTracker if the URI is already in
 * flight, fetches the bytes and writes them to the cache before decoding. Either way the URI is
 * marked complete and any bitmap goes to the listener with the caller's batch number. Every disk
 * access relaxes the thread's StrictMode policy and restores the previous one afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageLoader {
    private ExecutorService executor;
    private BitmapLoadedListener listener;
    private final PendingTracker pendingTracker;
    private final SessionConnectivity connectivity;
    Context context;
    private static final String logTag = ImageLoader.class.getSimpleName();
    // Encoded URI schemes, directory name and log messages
    private static final String[] messages = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * XORs each character with one of five masks chosen by its index modulo 5 and interns the
     * result. Applying the same masks twice gives back the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 58;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * All fields are assigned before the StartTask is submitted, so the task sees a fully wired
     * loader even if it starts before the constructor returns. The executor must already accept
     * tasks.
     */
    public ImageLoader(
            BitmapLoadedListener listener, Context context, ExecutorService executor, SessionConnectivity connectivity, PendingTracker pendingTracker) {
        this.listener = listener;
        this.context = context;
        this.executor = executor;
        this.connectivity = connectivity;
        this.pendingTracker = pendingTracker;

        executor.submit(new StartTask(this));
    }

    /**
     * Returns at once. The batch number travels with the task so the listener can tell which
     * request a bitmap answers.
     */
    public void loadAsync(final URI uri, final int batch) {
        executor.submit(new UriBatchTask(this, uri, batch));
    }

    /**
     * Network-scheme URIs get a cache lookup first. A hit marks the URI complete and notifies the
     * listener without any network work. Other schemes skip the cache and go straight to download.
     */
    final void loadImage(final URI uri, final int batch) {
        Bitmap bitmap = null;
        // Try to load from disk
        if (isNetworkUri(uri)) {
            bitmap = this.readFromDisk(uri);
            if (bitmap != null) {
                this.pendingTracker.markComplete(uri);
                this.listener.onBitmapLoaded(uri, bitmap, batch);
                return;
            }
        }

        // Reached on a cache miss or for a non-network scheme. The result is null on a disabled
        // connection, on a fetch failure or on undecodable data.
        bitmap = download(uri);

        // We don't care what happened, so long as we are no longer pending
        this.pendingTracker.markComplete(uri);

        // The listener is only told about successful loads; failures are just logged inside
        // download.
        if (bitmap != null) {
            this.listener.onBitmapLoaded(uri, bitmap, batch);
        }
    }

    /**
     * Returns null whenever connectivity is disabled or any I/O step fails; it never throws a
     * checked exception to loadImage.
     */
    private Bitmap download(URI uri) {
        URLConnection           connection  = null;
        InputStream             in          = null;
        byte[]                  bytes       = null;
        Bitmap                  bitmap      = null;
        if (this.connectivity.isDisabled()) {
            Logger.logDebug(logTag, messages[6] + uri);
            return null;
        }

        // Already pending: let the tracker handle it, then read from disk
        if (this.pendingTracker.isPending(uri)) {
            // Another load of this URI is in progress, so this thread waits and then reuses the
            // file that load writes. If that load failed and no file exists, readFromDisk returns
            // null.
            this.pendingTracker.await(uri);
            return this.readFromDisk(uri);
        }

        try {
            AppUtils.tagThreadForTraffic();
            connection  = uri.toURL().openConnection();

            // Set timeout milliseconds
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            in          = new BufferedInputStream(connection.getInputStream());
            bytes       = CryptoUtils.readAll(in);

            // Store in disk cache
            writeToDisk(uri, bytes);

            // decodeByteArray returns null for data it cannot decode, and loadImage treats that as
            // no bitmap.
            bitmap      = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap;
        } catch (MalformedURLException exc) {
            Logger.logReleaseInfoThrowable(logTag, messages[5], exc);
            return null;
        } catch (SocketTimeoutException exc) {
            Logger.logReleaseInfo(logTag, messages[3] + uri);
            return null;
        } catch (IOException exc) {
            Logger.logReleaseWarningThrowable(logTag, messages[4], exc);
            return null;
        } finally {
            // Closing in finally covers the success path and every catch path. A close error is
            // ignored because the bytes are already read.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException exc) {
                    // nothing is left to read from it
                }
            }
        }
    }

    /**
     * Returns null when the cache file is missing or reading throws. BitmapFactory.decodeStream
     * may also return null for a corrupt file.
     */
    public Bitmap readFromDisk(URI uri) {
        Bitmap bitmap = null;
        File file = null;

        file = new File(ImageLoader.getCacheDirectory(this.context), this.toFileName(uri));
        // allowThreadDiskWrites also permits disk reads and returns the previous policy. The outer
        // finally restores that policy on every return path, including the early null return.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();

        // Attempt to read local cache
        try {
            if (!file.exists()) {
                return null;
            }

            InputStream in = null;

            try {
                in = new BufferedInputStream(new FileInputStream(file));
                bitmap = BitmapFactory.decodeStream(in);
                // On success the stream is closed here; on failure the catch block closes it.
                in.close();

                return bitmap;
            } catch (Exception exc) {
                Logger.logReleaseInfoThrowable(logTag, messages[2] + uri, exc);
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception exc2) {
                    // Nothing to do here, we've read from file already
                }

                return null;
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Overwrites any existing file for the URI. If the cache directory does not exist,
     * FileOutputStream throws and the error is only logged, so ensureCacheDirectory must have run
     * for caching to work.
     */
    public void writeToDisk(URI uri, byte[] data) {
        File file = new File(ImageLoader.getCacheDirectory(this.context), this.toFileName(uri));

        try {
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            FileChannel fc = null;

            try {
                fc = new FileOutputStream(file).getChannel();
                fc.write(ByteBuffer.wrap(data));
            } finally {
                // The policy is restored before the channel is closed, so close runs under the
                // caller's own policy.
                StrictMode.setThreadPolicy(policy);
                if (fc != null) {
                    fc.close();
                }
            }
        } catch (Exception exc) {
            Logger.logReleaseInfoThrowable(logTag, messages[7] + uri, exc);
        }
    }

    /**
     * getScheme returns null for a URI without a scheme, and calling equals on it would throw, so
     * callers must pass absolute URIs.
     */
    public boolean isNetworkUri(URI uri) {
        String scheme = uri.getScheme();
        return scheme.equals(messages[1])
                || scheme.equals(messages[0]);
    }

    /**
     * Static so it can be used without a loader. It only builds the path under getFilesDir and
     * does not create the directory. The policy is relaxed because getFilesDir may touch the disk.
     */
    public static File getCacheDirectory(Context context) {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(context.getFilesDir().getPath(), messages[8]);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    final void ensureCacheDirectory() {
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            // mkdir returns false if the directory already exists; the result is ignored. It
            // creates only the last path level, under the existing files directory.
            ImageLoader.getCacheDirectory(this.context).mkdir();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    final String toFileName(URI uri) {
        return uri.toString().replace('/', '_');
    }

    public void cleanCache(Set<URI> neededUris) {
        // Cleanup runs on the same executor as loads rather than on the calling thread.
        this.executor.submit(new CacheCleanupTask(this, neededUris));
    }

}
