package com.apptimize;

import java.util.List;

/** The experiment metadata held by an ExperimentSource. */
public interface ExperimentContainer {
    int getVersion();

    List<String> getPendingItems();
}
