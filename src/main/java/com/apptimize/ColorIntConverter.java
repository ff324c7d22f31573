/*
 * Splits a packed ARGB color int into its red, green, blue and alpha channels, and builds an
 * opaque color back from red, green and blue, for the RGBA JSON transform it extends.
 */
package com.apptimize;

import android.graphics.Color;

/**
 * Converts a {@link Integer} to/from a color representation.
 */
public class ColorIntConverter extends RgbaJsonTransform<Integer> {

    @Override
    protected Integer create(int r, int g, int b) {
        // Color.rgb always sets alpha to 255, so a stored alpha is not restored.
        return Color.rgb(r, g, b);
    }

    @Override
    protected int[] toRgbaArray(Integer color) {
        boolean counted = Counter.count != 0;
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        // For example, 0x80FF0000 yields {255, 0, 0, 128}.
        int[] array = {r, g, b, a};
        if (counted) {
            Task.counter++;
        }
        return array;
    }

    @Override
    public Class<Integer> getValueClass() {
        return Integer.class;
    }
}
