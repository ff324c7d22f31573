package com.apptimize;

/**
 * The staged-rollout group of this install, with its stored value and the share of installs it takes.
 */
enum RolloutState {
    /**
     * value is what gets stored, so the values must not change, while constants may be reordered.
     */
    NONE(0, 0.0),
    DISABLED(1, 0.0),
    ENABLED(2, 1.0),
    EXCLUDED(3, 0.0),
    VARIANT(4, 0.1),
    CONTROL(5, 0.05);

    private final int value;
    private final double fraction;

    RolloutState(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
