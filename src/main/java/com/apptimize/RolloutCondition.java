package com.apptimize;

/**
 * Handed to {@link RolloutManager#initialize}: whether the rollout is on, and whether its state is fixed rather than bucketed.
 */
public interface RolloutCondition {
    boolean hasFixedState();

    boolean isEnabled();
}
