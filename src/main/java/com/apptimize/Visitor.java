package com.apptimize;

/**
 * Visits a node of the experiment tree; returns true when it has handled the node and the walk may stop.
 */
interface Visitor {
    boolean visit(Rule node);
}
