package com.apptimize;

/**
 * Kinds of diagnostic events that the SDK reports about itself through {@link AppConfig}.
 */
enum EventType2 {
    CACHED_RESULT,
    CACHE_REGISTRATION,
    CERTIFICATE_ISSUER,
    CHECKSUM_MISMATCH,
    ERROR,
    HOOK_FAILED,
    MISSING_ATTRIBUTE,
    STORAGE_ERROR,
    STORE_FAILED,
    VALUE_CHANGED,
    VARIABLE_MISMATCH,
    WRONG_PROCESS
}
