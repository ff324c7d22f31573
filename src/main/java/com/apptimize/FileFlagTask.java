/*
 * Reads and consumes a flag file from app storage. If the named file exists, its contents and
 * last-modified time are stored as a Result in the shared AtomicReference, and the file is
 * deleted. When reset is true, an empty file is then created at the same path. If the file is
 * absent, the reference keeps whatever value the caller gave it.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

final class FileFlagTask extends Task {
    /**
     * Shared with the caller, and set at most once per run, only when the file existed.
     */
    final AtomicReference result;
    final String filename;
    final boolean reset;
    final Context ctx;
    private static final String[] strings;

    FileFlagTask(Context ctx, String filename, AtomicReference result, boolean reset) {
        this.ctx = ctx;
        this.filename = filename;
        this.result = result;
        this.reset = reset;
    }

    @Override
    public void run() {
        // Reading, deleting and creating the file all happen while disk writes are allowed. The
        // previous StrictMode policy is put back in finally.
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            final File file = AppStorage.getFile(this.ctx, this.filename);
            if (file.exists()) {
                final String contents = FileUtils.readFile(file);
                this.result.set(new Result(AppUtils.toDate(file.lastModified()), contents));
                // The file is deleted after it is read, so a later run without reset finds no file
                // and leaves the result untouched.
                file.delete();
                Logger.logLocalDebug(AppStorage.TAG, FileFlagTask.strings[1] + file.getAbsolutePath());
            }
            if (this.reset) {
                try {
                    // Any exception from creating the file is swallowed, so a failed reset never
                    // aborts the task or loses the result that was already set.
                    file.createNewFile();
                    Logger.logLocalDebug(AppStorage.TAG, FileFlagTask.strings[0] + file.getAbsolutePath());
                }
                catch (Exception ex) {}
            }
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    // Decodes the obfuscated log messages.
    static {
        final String[] encoded = {"", ""};
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] charArray = encoded[n].toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                // Each character is XORed with one of five key characters, chosen by its index
                // modulo 5.
                charArray[i] = (char)(charArray[i] ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? '\u0018' : '\u0018') : '1') : '\u0017') : 'v'));
            }
            decoded[n] = new String(charArray).intern();
        }
        strings = decoded;
    }
}
