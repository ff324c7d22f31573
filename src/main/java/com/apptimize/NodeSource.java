/*
 * Provides attribute maps from either a view tracker or a fixed list, whichever it was built with.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds either a node or a list of attribute maps.
 */
class NodeSource {
    private final ViewTracker2 node;
    private final List<AttributeMap> nodes;

    public NodeSource(ViewTracker2 node, List<AttributeMap> nodes) {
        this.node = node;
        if (nodes == null) {
            this.nodes = null;
        } else {
            // The list is copied, so later changes to the caller's list do not show here; a null
            // list stays null.
            this.nodes = new ArrayList<AttributeMap>(nodes);
        }
    }

    public static NodeSource fromNode(ViewTracker2 node) {
        return new NodeSource(node, null);
    }

    public static NodeSource fromList(List<AttributeMap> nodes) {
        return new NodeSource(null, nodes);
    }

    public ViewTracker2 getNode() {
        return node;
    }

    public List<AttributeMap> getNodes() {
        // A tracker wins when both are set, and its descriptors are requested on every call rather
        // than cached.
        if (node != null) {
            return node.getDescriptors();
        } else {
            return nodes;
        }
    }
}
