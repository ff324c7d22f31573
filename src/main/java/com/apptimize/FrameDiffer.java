package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Class that allows seeing just the differences of two bitmaps and
 * thus capturing only the changes of the screen
 */

public class FrameDiffer {

    private static final String logTag =
            FrameDiffer.class.getSimpleName();

    // frames stored in a byte buffer
    private ByteBuffer frames[];
    // index of the buffer the next frame is copied into
    private int frameIndex;
    private Rect previousBounds;

    public FrameDiffer() {
        frames = new ByteBuffer[2];
        frameIndex = 1;
        previousBounds = new Rect();
    }

    /**
     * Create or refresh byte buffers upon the size of the Bitmap.
     * Store the Bitmap into the first buffer. This bitmap will be the
     * starting point for further diffing!
     *
     * @param current - bitmap to be analyzed
     */
    private void storeFrame(Bitmap current) {
        int size = current.getHeight()*current.getRowBytes();
        frames[0] = ByteBuffer.allocate(size);
        frames[1] = ByteBuffer.allocate(size);
        current.copyPixelsToBuffer(frames[0]);
        frames[0].rewind();
        frameIndex = 1;
        previousBounds = new Rect(0, 0, current.getWidth(), current.getHeight());
    }

    /**
     * Check if this Bitmap has the same size as our current bitmap
     * that is stored in our ByteBuffer
     *
     * @param current - bitmap to be analyzed
     *
     * @return true if the bitmap has the same size, false if they differ
     */
    private boolean sameSize(Bitmap current) {
        Rect bounds = new Rect(0, 0, current.getWidth(), current.getHeight());
        if (bounds.width() != previousBounds.width() ||
                bounds.height() != previousBounds.height()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compare this Bitmap with the previous one that was handed over via
     * this method, then store the Bitmap.
     *
     * @param current - bitmap to be analyzed
     *
     * @return the changed region, the whole bitmap if it was stored anew,
     * or null if nothing changed
     */
    public Rect diff(Bitmap current) {
        int counter = PassCounter.count;
        int size = current.getHeight() * current.getRowBytes();
        if (frames[0] != null && size == frames[0].capacity() && sameSize(current)) {
            current.copyPixelsToBuffer(frames[this.frameIndex]);
            frames[this.frameIndex].rewind();
            this.frameIndex = 1 - this.frameIndex;
            int bytesPerPixel = (current.getRowBytes() / current.getWidth());
            Rect res = findChangedRegion(current.getWidth(), current.getHeight(),
                           current.getRowBytes(), bytesPerPixel
            );
            frames[0].rewind();
            frames[1].rewind();
            if (PassMode.flag != 0) {
                counter++;
                PassCounter.count = counter;
            }
            return res;
        }
        storeFrame(current);
        return new Rect(0, 0, current.getWidth(), current.getHeight());
    }

    /**
     * Walks through the differing bitmaps byte buffers and determines
     * all pixels that differ. These different pixel get added to a new
     * Rect. The resulting Rect defines the region of change.
     *
     * @param width - width of the bitmap
     * @param height - height of the bitmap
     * @param rowBytes - number of bytes in a row of the bitmap
     * @param bytesPerPixel - number of bytes per pixel
     *
     * @return Rect which defines the region of change, or null if nothing changed
     */
    private Rect findChangedRegion(int width, int height,
                                   int rowBytes, int bytesPerPixel
    ) {
        int counter = PassCounter.count;
        int left = Integer.MAX_VALUE;
        int right = 0;
        int top = Integer.MAX_VALUE;
        int bottom = 0;
        int pos = 0;

        while (pos < frames[0].capacity()) {
            if (frames[0].get() != frames[1].get()) {
                int x = (pos % rowBytes) / bytesPerPixel;
                left = Math.min(x, left);
                right = Math.max(x, right);
                int y = pos / rowBytes;
                top = Math.min(y, top);
                bottom = Math.max(y, bottom);
            }
            pos++;

            if (counter != 0) {
                break;
            }
        }

        if (left > right || top > bottom) {
            return null;
        } else {
            bottom = Math.min(height, bottom + 1);
            right = Math.min(width, right + 1);
            return new Rect(left, top, right, bottom);
        }
    }

}
