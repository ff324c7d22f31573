package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * A node of a drawable render tree: a value that resolves to a drawable.
 */
public abstract class Element {
    protected Element(RenderContext context) {
    }

    public abstract void accept(Renderer visitor);

    public abstract Drawable resolveDrawable(Element from);

    public abstract String getType();
}
