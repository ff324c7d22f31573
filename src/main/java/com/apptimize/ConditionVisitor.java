package com.apptimize;

/**
 * Hands each child of the visited node to the matcher, stopping at the first one it handles.
 */
class ConditionVisitor implements Visitor {
    private final SingleConditionMatcher matcher;

    ConditionVisitor(SingleConditionMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public boolean visit(Rule node) {
        // A node without children yields false.
        for (Rule child : node.getSubRules()) {
            if (child.accept(matcher)) {
                return true;
            }
        }
        return false;
    }
}
