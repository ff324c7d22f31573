package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

/**
 * Gives the drawables of image URIs, and the URIs of the drawables it gave.
 */
interface DrawableProvider {
    void onDrawableReleased(Drawable drawable);

    URI getDrawableUri(Drawable drawable);

    Drawable getDrawable(URI uri);

    Resources getResources();
}
