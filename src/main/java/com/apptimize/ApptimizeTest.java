package com.apptimize;

/**
 * A code-block test: the app subclasses it, writes one public method without arguments per
 * variant, and the baseline runs when no variant applies.
 */
public abstract class ApptimizeTest {
    /**
     * Runs when no variant of this test applies; every subclass must supply it.
     */
    public abstract void baseline();
}
