/*
 * Records which URIs are asked for instead of loading them: every getDrawable call appends the URI
 * and returns the same 1x1 placeholder drawable, and callers read a copy of the list or clear it.
 * Resources come from the wrapped ImageLoader2, and release and reverse lookup throw
 * UnsupportedOperationException.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class DrawableUriCollector implements DrawableProvider {
    private List<URI> uris;
    final ImageLoader2 imageLoader;
    private BitmapDrawable placeholderDrawable;
    private Bitmap placeholderBitmap;

    DrawableUriCollector(final ImageLoader2 imageLoader) {
        this.imageLoader = imageLoader;
        uris = new ArrayList<URI>();
        // The placeholder is a single ALPHA_8 pixel, shared by every getDrawable result.
        placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        // getResources reads imageLoader, so that field has to be assigned before this line runs.
        placeholderDrawable = new BitmapDrawable(getResources(), placeholderBitmap);
    }

    public synchronized void clearUris() {
        uris.clear();
    }

    public synchronized List<URI> getUris() {
        // Returns a copy, so a caller can iterate it while other threads keep adding through the
        // synchronized getDrawable.
        return new ArrayList<URI>(uris);
    }

    @Override
    public void onDrawableReleased(final Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public URI getDrawableUri(final Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized Drawable getDrawable(final URI uri) {
        // Duplicates are kept, in call order.
        uris.add(uri);
        return placeholderDrawable;
    }

    @Override
    public Resources getResources() {
        return imageLoader.getResources();
    }
}
