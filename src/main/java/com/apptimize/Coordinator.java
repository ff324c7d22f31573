package com.apptimize;

/** Counts work in progress and tells its listeners of each change of the count. */
public interface Coordinator {
    void addListener(CoordinatorListener listener);
}
