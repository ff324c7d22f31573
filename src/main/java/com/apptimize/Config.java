/*
 * Keeps the child lists of one tree level, matched by selector. propagate finds or creates the
 * child for the selector at the given index and passes the path one level deeper. applyVersion
 * applies a version to each child and reports whether any of them changed.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** The children of a VersionedEntityList node, one list per selector at the next level. */
class Config {
    static int flag;
    private final List<AttributeMap> selectors = new ArrayList<>();
    private final List<VersionedEntityList> children = new ArrayList<>();

    static Config create() {
        return new Config();
    }

    void propagate(List<AttributeMap> selectors, List<ModelEntity> entities, int index, int version) {
        AttributeMap selector = selectors.get(index);
        // Selectors are matched with equals through indexOf; a new one appends a selector and a
        // child together, so both lists stay aligned by index.
        int at = this.selectors.indexOf(selector);
        VersionedEntityList child;
        if (at >= 0) {
            child = children.get(at);
        } else {
            child = new VersionedEntityList(selector);
            this.selectors.add(selector);
            children.add(child);
        }
        child.propagate(selectors, entities, index + 1, version);
    }

    boolean applyVersion(int version) {
        boolean changed = false;
        for (VersionedEntityList child : children) {
            // The child call comes first in the OR, so each child is updated even after an earlier
            // one has reported a change.
            changed = child.applyVersion(version) || changed;
        }
        return changed;
    }
}
