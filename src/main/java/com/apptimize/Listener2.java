package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A value scoped to the nodes of a tree walk: each node of type N gets its own value, other nodes keep their parent's.
 */
abstract class Listener2<N, V> {
    static boolean shortCircuit;

    private final Class<N> nodeType;
    private final List<V> values = new ArrayList<V>();

    /**
     * The default sits at the bottom of the stack, and getValue returns it when the walk is
     * outside any node.
     */
    Listener2(Class<N> nodeType, V defaultValue) {
        this.nodeType = nodeType;
        this.values.add(defaultValue);
    }

    protected abstract V evaluate(N node);

    public V getValue() {
        return values.get(values.size() - 1);
    }

    public void enter(Object node) {
        // Each enter pushes exactly one value, so every enter must be paired with one exit. Nodes
        // of other types repeat their parent's value.
        values.add(nodeType.isInstance(node) ? evaluate(nodeType.cast(node)) : getValue());
    }

    public void exit() {
        values.remove(values.size() - 1);
    }
}
