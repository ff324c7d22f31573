/*
 * Creates a bitmap through the overload that takes display metrics, so it gets the display's
 * density; the lint suppression covers that overload's newer API level.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/* package */ class BitmapCreator {

    @SuppressLint ("NewApi") public static Bitmap createBitmap(DisplayMetrics displayMetrics, int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(displayMetrics, width, height, config);
    }
}
