package com.apptimize;

import java.util.List;

/** A node of the experiment metadata tree that a Visitor walks. */
public interface Rule {
    boolean accept(Visitor visitor);

    /**
     * The children that a walk visits below this node.
     */
    List<Rule> getSubRules();
}
