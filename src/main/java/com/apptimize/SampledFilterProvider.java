package com.apptimize;

/**
 * A node shown to only a fraction of users.
 */
interface SampledFilterProvider extends FilterProvider {
    /**
     * Compared as bucket < fraction, so 0 samples no user.
     */
    double getSampleFraction();
}
