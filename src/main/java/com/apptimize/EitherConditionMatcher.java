package com.apptimize;

/**
 * As soon as either visitor returns true, the whole matcher returns true.
 */
public class EitherConditionMatcher extends NodeVisitor {

    protected Visitor first;
    protected Visitor second;

    public EitherConditionMatcher(Visitor first, Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visit(Rule node) {
        if (node.accept(first))
            return true;
        return node.accept(second);
    }
}
