package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A bounded queue of messages waiting to be sent; when full, the oldest one is dropped.
 */
class MessageQueue<E> {
    private final int capacity;
    private final ArrayDeque<E> queue = new ArrayDeque<E>();

    MessageQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(E message) {
        // At capacity the oldest message is dropped first, so the newest capacity messages are
        // kept.
        if (queue.size() == capacity) {
            queue.removeFirst();
        }
        queue.addLast(message);
    }

    synchronized Iterable<E> drain() {
        // The queue is copied and cleared under one lock, so each message is returned once.
        List<E> messages = new ArrayList<E>(queue);
        queue.clear();
        return messages;
    }
}
