/*
 * Declares a Reportable contract for objects that are started, updated, attached to a scope at a
 * position, bound to methods and released.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface Presenter extends Reportable {
    void start();

    void updateChanges();

    void attach(Reportable scope, Integer position);

    void reset();

    void bindMethod(Binding<?, ?, ?> binding, Method method);

    void flush();

    void release();

    void lock();
}
