/*
 * Reads the primary clip on a thread of its own and hands it back through a shared
 * AtomicReference. The reference is left unchanged when no ClipboardManager is available or the
 * read fails.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the primary clip on a thread of its own, which has a Looper as the clipboard needs.
 */
class ClipboardReader extends Thread {
    private final Context context;
    private final AtomicReference<ClipData> clipData;

    ClipboardReader(Context context, AtomicReference<ClipData> clipData) {
        this.context = context;
        this.clipData = clipData;
    }

    @Override
    public void run() {
        // Looper.prepare runs only when the thread has no Looper yet, because preparing a second
        // time throws.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        try {
            final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                clipData.set(clipboardManager.getPrimaryClip());
            }
        } catch (SecurityException | NullPointerException e) {
            Logger.logReleaseWarningThrowable(AppUtils.TAG, "", e);
        }
    }
}
