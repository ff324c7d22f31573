package com.apptimize;

/**
 * What the elements of a render tree are built in.
 */
public interface RenderContext {
}
