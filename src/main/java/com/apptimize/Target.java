package com.apptimize;

import java.util.Locale;

/**
 * Types of tracked events. The server's settings enable them by key (see
 * {@link RemoteConfig#getEnabledEventTypes()}); ALWAYS_ENABLED, the type of the app's own
 * events, is never turned off.
 */
public enum Target {
    ALWAYS_ENABLED,
    FIRST_KEYED,
    SECOND_KEYED,
    THIRD_KEYED,
    PAIRED_FIRST,
    PAIRED_SECOND,
    FOURTH_KEYED,
    FIFTH_KEYED,
    GROUPED_FIRST,
    GROUPED_SECOND,
    GROUPED_THIRD;

    /** The type's name in messages to the dashboard. */
    public String getKey() {
        // Locale.US keeps keys the same on every device locale.
        return name().toLowerCase(Locale.US);
    }

    /** The prefix of the type's metric keys: none for the app's own events, else one character. */
    public String getV3Prefix() {
        // The ordinal as a base-36 digit: FIRST_KEYED gives "1", GROUPED_THIRD (ordinal 10) gives
        // "a". Reordering constants changes the prefixes.
        return this == ALWAYS_ENABLED ? "" : String.valueOf(Character.forDigit(ordinal(), Character.MAX_RADIX));
    }
}
