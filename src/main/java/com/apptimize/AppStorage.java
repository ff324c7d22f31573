package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utility class for getting storage paths from Android's storage classes.
 */
public class AppStorage {
    public static final String TAG = AppStorage.class.getSimpleName();

    public static File getFilesDirectory(Context context) {
        // getFilesDir may touch the disk, so allow disk reads on this thread for the call
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public static File getFile(Context context, String fileName) {
        File filesDir = getFilesDirectory(context);
        return new File(filesDir, fileName);
    }

    public static Result readWithPolicy(Context context, LifecycleController controller, String fileName) {
        return doWithPolicy(context, controller, fileName, false);
    }

    public static Result writeWithPolicy(Context context, LifecycleController controller, String fileName) {
        return doWithPolicy(context, controller, fileName, true);
    }

    private static Result doWithPolicy(
            Context context,
            LifecycleController controller,
            String fileName,
            boolean reset) {
        AtomicReference<Result> ref = new AtomicReference<>(null);

        // temporarily allow disk writes on this thread
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            controller.getCore().runWithLock(
                    new FileFlagTask(context, fileName, ref, reset));
        } finally {
            // restore the previous thread policy
            StrictMode.setThreadPolicy(threadPolicy);
        }

        return ref.get();
    }
}
