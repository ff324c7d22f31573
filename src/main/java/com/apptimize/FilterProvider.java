package com.apptimize;

import java.util.List;

/**
 * A node of the experiment tree that carries targeting conditions: any force condition forces it, all allow conditions allow it.
 */
interface FilterProvider {
    List<KeySource> getForceConditions();

    List<KeySource> getAllowConditions();
}
