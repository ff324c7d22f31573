package com.apptimize;

import java.lang.reflect.Method;

public interface Presenter extends Reportable {
    void start();

    void stop();

    void attach(Reportable child, Integer index);

    void reset();

    void bindMethod(Binding<?, ?, ?> binding, Method method);

    void flush();

    void release();

    void close();
}
