package com.apptimize;

/** Shows a node to a first visitor, then to a second one unless the first has handled it. */
class CompositeEvaluator implements Visitor {
    private final Visitor first;
    private final Visitor second;

    CompositeEvaluator(Visitor first, Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visit(Rule node) {
        // || short-circuits: second never sees a node that first returned true for.
        return first.visit(node) || second.visit(node);
    }
}
