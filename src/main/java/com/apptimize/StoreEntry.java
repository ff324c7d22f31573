package com.apptimize;

/**
 * One value registered with PersistentStore: how to parse it and where it lives.
 */
final class StoreEntry<T> {
    private Parser<T> parser;
    private ResultTask<T> binding;

    StoreEntry(Object unused) {
    }

    static <T> Parser<T> _access$202(StoreEntry<T> entry, Parser<T> parser) {
        entry.parser = parser;
        return parser;
    }

    static <T> ResultTask<T> _access$302(StoreEntry<T> entry, ResultTask<T> binding) {
        entry.binding = binding;
        return binding;
    }

    static <T> Parser<T> _access$200(StoreEntry<T> entry) {
        return entry.parser;
    }

    static <T> ResultTask<T> _access$300(StoreEntry<T> entry) {
        return entry.binding;
    }
}
