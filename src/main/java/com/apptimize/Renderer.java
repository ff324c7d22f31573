package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

/**
 * Visits the elements of a render tree.
 */
public interface Renderer {
    /**
     * Takes one drawable element of the render tree.
     */
    void render(BitmapDrawable drawable);
}
