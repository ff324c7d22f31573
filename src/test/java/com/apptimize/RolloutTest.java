/*
 * Drives RolloutManager through its static initialize with a low and a high install id and a stub
 * RolloutCondition, then reads which group the install fell into. Each initialize call sets the
 * state that the checks after it read, so the order of the calls matters.
 */
package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RolloutTest {
    private static RolloutCondition condition(final boolean fixed, final boolean enabled) {
        return new RolloutCondition() {
            @Override
            public boolean hasFixedState() {
                return fixed;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }
        };
    }

    @Test
    public void eachInstallGetsABucket() {
        String lowBucket = "00000000-0000-0000-0000-000000000001";
        String highBucket = "00000000-0000-0000-0000-000008000000";
        RolloutManager.initialize(RuntimeEnvironment.getApplication(), lowBucket, condition(false, false));
        // With no fixed state and the rollout off, the low id lands in the control group.
        assertTrue(RolloutManager.isControlGroup());
        RolloutManager.initialize(RuntimeEnvironment.getApplication(), highBucket, condition(false, false));
        // The high id under the same condition is not enabled.
        assertFalse(RolloutManager.isEnabled());
        RolloutManager.initialize(RuntimeEnvironment.getApplication(), lowBucket, condition(false, true));
        // Turning the condition on puts the low id into the variant.
        assertTrue(RolloutManager.isVariant());
        // With a fixed state the high id is enabled but, as the next check shows, not counted as a
        // variant.
        RolloutManager.initialize(RuntimeEnvironment.getApplication(), highBucket, condition(true, true));
        assertTrue(RolloutManager.isEnabled());
        assertFalse(RolloutManager.isVariant());
    }
}
