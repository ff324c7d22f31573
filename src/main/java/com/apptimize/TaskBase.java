package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the experiment tree depth first. Each filter gets its scoped value for a node before the handler
 * sees the node; the children are walked unless the handler has handled the node.
 */
class TaskBase implements Visitor {
    private final Visitor handler;
    private final List<Listener2<?, ?>> filters = new ArrayList<>();

    TaskBase(Visitor handler) {
        this.handler = handler;
    }

    TaskBase addFilter(Listener2<?, ?> filter) {
        filters.add(filter);
        return this;
    }

    List<Listener2<?, ?>> getFilters() {
        return filters;
    }

    /** Shows the node to the handler; true when it has handled the node and its children are not walked. */
    boolean handle(Rule node) {
        return handler.visit(node);
    }

    /** Whether the handler is to see the node and its children. */
    boolean includes(Rule node) {
        return true;
    }

    @Override
    public boolean visit(Rule node) {
        // Filters enter in list order and exit in reverse, so each filter's scope nests inside the
        // one added before it.
        for (Listener2<?, ?> filter : filters) {
            filter.enter(node);
        }
        // The finally exits every filter even when the handler or a child throws, so no scope
        // leaks onto the next sibling.
        try {
            if (includes(node) && !handle(node)) {
                for (Rule child : node.getSubRules()) {
                    child.accept(this);
                }
            }
        } finally {
            for (int index = filters.size() - 1; index >= 0; index--) {
                filters.get(index).exit();
            }
        }
        // Always false: the walk itself never reports a node as handled.
        return false;
    }
}
