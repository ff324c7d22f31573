/*
 * A singly linked immutable list, built from a java.util.List.
 */
package com.apptimize;

import java.util.List;

/** An immutable list as first element and the rest (null when empty). */
public class CacheWrapper<T> {
    private final T first;
    private final CacheWrapper<T> second;

    private CacheWrapper(T first, CacheWrapper<T> second) {
        this.first = first;
        this.second = second;
    }

    public static <T> CacheWrapper<T> of(List<T> list) {
        CacheWrapper<T> result = null;
        // Walking from the end makes the head the list's first element: for [a, b], b's node is
        // made first, then a's node points to it. An empty list gives null.
        for (int index = list.size() - 1; index >= 0; index--) {
            result = new CacheWrapper<>(list.get(index), result);
        }
        return result;
    }

    public T getFirst() {
        return first;
    }

    public CacheWrapper<T> getSecond() {
        return second;
    }
}
