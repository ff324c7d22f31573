/*
 * Mutable holder for a screen capture: a full-screen flag, scale, image bytes and bounds, plus a
 * compressor fixed at construction; it starts not full screen at scale 1.0, with no bytes or
 * bounds.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class ScreenCaptureState
{
    public boolean fullScreen;
    public double scale;
    public ByteArrayOutputStream imageBytes;
    public Rect bounds;
    final BitmapCompressor compressor;
    public static int captureCount;

    public ScreenCaptureState(BitmapCompressor compressor)
    {
        this.compressor = compressor;
        this.fullScreen = false;
        this.scale = 1.0;
    }
}
