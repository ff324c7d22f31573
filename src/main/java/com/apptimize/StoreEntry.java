package com.apptimize;

/**
 * One value registered with PersistentStore: how to parse it and where it lives.
 */
final class StoreEntry<T> {
    private Parser<T> parser;
    private ResultTask<T> binding;

    StoreEntry() {
    }

    /**
     * Setters return the value passed so they can be used inside an expression.
     */
    static <T> Parser<T> setParser(StoreEntry<T> entry, Parser<T> parser) {
        entry.parser = parser;
        return parser;
    }

    static <T> ResultTask<T> setBinding(StoreEntry<T> entry, ResultTask<T> binding) {
        entry.binding = binding;
        return binding;
    }

    static <T> Parser<T> getParser(StoreEntry<T> entry) {
        return entry.parser;
    }

    /**
     * Null until setBinding has been called for this entry.
     */
    static <T> ResultTask<T> getBinding(StoreEntry<T> entry) {
        return entry.binding;
    }
}
