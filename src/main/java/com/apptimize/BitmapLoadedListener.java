/*
 * Callback that receives a loaded bitmap together with its source URI and batch number.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

interface BitmapLoadedListener {
    void onBitmapLoaded(URI uri, Bitmap bitmap, int batch);
}
