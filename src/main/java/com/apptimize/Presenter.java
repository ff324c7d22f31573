package com.apptimize;

import java.lang.reflect.Method;

public interface Presenter extends Reportable {
    void start();

    void stop();

    void attach(Reportable child, Integer index);

    void reset();

    <S, T, V> void bindMethod(Binding<S, T, V> binding, Method method);

    void flush();

    void release();

    void close();
}
