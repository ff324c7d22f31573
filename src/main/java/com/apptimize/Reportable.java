package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of the tracked view tree: holds the resolved changes and can describe itself to the editor.
 */
public interface Reportable {
    ViewChangeSet getChanges();

    List<AttributeMap> getDescriptors();

    /**
     * Fills the caller's set; because it is a set, each node appears at most once.
     */
    void collectNodes(Set<Reportable> out);

    JSONObject toJson() throws JSONException;

    void refreshChildren(boolean reset, Set<Reportable> registry);
}
