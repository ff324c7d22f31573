/*
 * Adapts a ColorStateList to the RGBA JSON transform: only its default color is exported as red,
 * green, blue and alpha, and a single-color list is built back from red, green and blue.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * Converts a {@link ColorStateList} to/from a color representation.
 */
public class ColorStateListConverter extends RgbaJsonTransform<ColorStateList> {

    @Override
    protected ColorStateList create(int r, int g, int b) {
        // valueOf yields one color for every state, with alpha fixed at 255.
        return ColorStateList.valueOf(Color.rgb(r, g, b));
    }

    @Override
    protected int[] toRgbaArray(ColorStateList csl) {
        // Colors for specific states are not exported, only the default color.
        int color = csl.getDefaultColor();
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        return new int[] {r, g, b, a};
    }

    @Override
    public Class<ColorStateList> getValueClass() {
        return ColorStateList.class;
    }
}
