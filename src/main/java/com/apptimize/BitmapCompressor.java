/*
 * Turns a screen bitmap into JPEG bytes wrapped in a ScreenCaptureState, in both public methods
 * after first scaling it so its longer side is about 700 pixels. compressForUpload encodes the
 * whole scaled frame and marks it full-screen, while compressDetected hands the scaled frame to
 * the FrameDiffer held by this instance and encodes only the rectangle it returns, or returns null
 * when it returns none. Bounds stored in each state are in scaled coordinates, with the scale
 * factor stored beside them.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * Compresses a bitmap to jpeg.
 */
public class BitmapCompressor {
    private FrameDiffer differ = new FrameDiffer();

    // Scale so that the longer side becomes 700 pixels
    private double computeScale(Bitmap bitmap){
        // For a 1080x1920 bitmap the factor is 700 / 1920 ≈ 0.3646, and a bitmap whose longer side
        // is under 700 gets a factor above 1 and is enlarged.
        return 700.0 / Math.max(bitmap.getWidth(), bitmap.getHeight());
    }

    private Bitmap scaleBitmap(Bitmap bitmap, double scale) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1080 * 0.3646 = 393.75
        // becomes 394, while 1920 gives exactly 700.
        int scaledHeight = (int) (bitmap.getHeight() * scale + 0.5);
        int scaledWidth = (int) (bitmap.getWidth() * scale + 0.5);
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    private ScreenCaptureState encodeJpeg(Bitmap bitmap, double scale, Rect area, boolean includeFullState, int quality) {
        ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();

        // The JPEG goes into an in-memory stream, and the state receives the stream itself rather
        // than a byte array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytesStream);
        ScreenCaptureState state = new ScreenCaptureState(this);
        state.imageBytes = bytesStream;
        state.bounds = area;
        state.scale = scale;
        state.fullScreen = includeFullState;
        return state;
    }

    public ScreenCaptureState compressForUpload(Bitmap bitmap, boolean lowQualityJpeg) {
        final int captureCount = ScreenCaptureState.captureCount;

        final double scale = computeScale(bitmap);
        // Quality is 30 for low-quality uploads and otherwise 80, the same value compressDetected
        // uses.
        final int quality = lowQualityJpeg ? 30 : 80;
        bitmap = scaleBitmap(bitmap, scale);
        // The bounds come from the scaled bitmap's own size, so they cover the whole frame in
        // scaled coordinates.
        final ScreenCaptureState bitmapRegion = encodeJpeg(bitmap, scale, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), true, quality);
        if (captureCount != 0) {
            Task.counter += 1;
        }
        return bitmapRegion;
    }

    public ScreenCaptureState compressDetected(Bitmap bitmap) {
        final double scale = computeScale(bitmap);
        bitmap = scaleBitmap(bitmap, scale);
        // The differ sees the scaled bitmap, so the rectangle it returns is in the same
        // coordinates that cropBitmap and the stored bounds use.
        Rect bounds = differ.diff(bitmap);
        if (bounds == null) {
            return null;
        }
        Bitmap croppedBitmap = cropBitmap(bitmap, bounds);
        return encodeJpeg(croppedBitmap, scale, bounds, false, 80);
    }

    private Bitmap cropBitmap(Bitmap bitmap, Rect rect){
        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;
        // Right and bottom are exclusive, so Rect(10, 20, 110, 70) yields a 100x50 crop, and the
        // rectangle must lie inside the bitmap or createBitmap throws.
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, w, h);
    }
}
