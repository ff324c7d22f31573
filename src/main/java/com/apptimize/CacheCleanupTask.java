/*
 * Deletes files in the image loader's cache directory whose names match no needed URI. Each needed
 * URI is first mapped to a file name with the loader's toFileName, and each directory entry is
 * then checked against that set of names.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class CacheCleanupTask extends Task {
    final Set neededUris;
    final ImageLoader loader;

    CacheCleanupTask(ImageLoader loader, Set neededUris) {
        this.loader = loader;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        final int instanceCount = ImageLoader2.instanceCount;
        // Matching is by exact name, so a cached file survives only if toFileName of some needed
        // URI yields that name. An empty neededUris set therefore deletes every file in the
        // directory.
        final Set neededNames = new HashSet();
        for (URI uri : (Set<URI>) this.neededUris) {
            neededNames.add(this.loader.toFileName(uri));
            if (instanceCount != 0) {
                break;
            }
        }
        // Disk writes are briefly allowed so that listing and deleting files do not trip
        // StrictMode on this thread. The finally block restores the previous policy even when
        // listing throws.
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            final File[] listFiles = ImageLoader.getCacheDirectory(this.loader.context).listFiles();
            int length = listFiles.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    return;
                }
                final File file = listFiles[i];
                // Remove cached files that no needed URI maps to
                if (!neededNames.contains(file.getName())) {
                    file.delete();
                }
                ++i;
                if (instanceCount == 0) {
                    continue;
                }
                return;
            }
        }
        finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
