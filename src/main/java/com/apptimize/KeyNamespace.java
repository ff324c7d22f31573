package com.apptimize;

import java.util.Locale;

/**
 * Namespaces of the override and attribute keys kept together in one {@link PropertyMap}.
 * A key is stored under its namespace's prefix.
 */
public enum KeyNamespace {
    DEFAULT,
    IMPORTED,
    SERVER,
    STARTUP,
    TEST_MODE,
    USER_ATTRIBUTES,
    USER_GROUPS,
    USER_OVERRIDES,
    USER_PREFERENCES,
    VARIANT;

    /**
     * The prefix is built from the constant name, so renaming a constant changes every stored key.
     * For example, USER_GROUPS gives "user_groups:". Locale.US keeps the lower-casing the same
     * whatever the device locale.
     */
    private final String prefix = name().toLowerCase(Locale.US) + ':';

    public String getPrefix() {
        return prefix;
    }

    /** Returns the key without this namespace's prefix, or null if the key is not in this namespace. */
    public String getUnqualifiedKey(String key) {
        return key.startsWith(prefix) ? key.substring(prefix.length()) : null;
    }
}
