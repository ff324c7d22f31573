/*
 * Builds ViewChange entries from the experiment items and the editor styles, and filters them per
 * view. update and setStyles each replace one source list, rebuild the whole change list and bump
 * the version. resolve, update and setStyles synchronize on the set.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view changes of the running experiments and of the editor's styles.
 * A resolved set holds the changes for one view in {@link #getAll()} and passes all changes on to its children.
 */
public class ViewChangeSet {
    /**
     * This list is not final because rebuild swaps in a new list; a set made by resolve keeps the
     * list it was given.
     */
    private List<ViewChange> changes;
    /**
     * The changes that matched the view this set was resolved for. It is empty in sets from
     * createDefault, empty and withSource.
     */
    private final List<ViewChange> matched;
    private List<ConfigFlags> items = Collections.emptyList();
    private List<ConfigFlags> styles = Collections.emptyList();
    /**
     * It starts at 0 for createDefault and null for empty. rebuild unboxes it to add one, so
     * rebuilding needs the non-null start that createDefault gives.
     */
    private Integer version;

    private ViewChangeSet(List<ViewChange> changes, List<ViewChange> matched, Integer version) {
        this.changes = changes;
        this.matched = matched;
        this.version = version;
    }

    public static ViewChangeSet createDefault() {
        return new ViewChangeSet(new ArrayList<ViewChange>(), Collections.<ViewChange>emptyList(), 0);
    }

    public static ViewChangeSet empty() {
        return new ViewChangeSet(Collections.<ViewChange>emptyList(), Collections.<ViewChange>emptyList(), null);
    }

    public synchronized ViewChangeSet resolve(AttributeMap descriptor, ViewPropertyRequest request) {
        List<ViewChange> found = new ArrayList<ViewChange>();
        for (ViewChange change : changes) {
            // A change with no target applies to every view. A targeted change applies when
            // countMatches is not negative, so a count of 0 still matches.
            if (change.getTarget() == null || change.getTarget().countMatches(descriptor, request) >= 0) {
                found.add(change);
            }
        }
        // The new set shares this set's full list and version, so its children can resolve against
        // every change again.
        return new ViewChangeSet(changes, found, version);
    }

    public synchronized ViewChangeSet withSource(AttributeMap source, DefaultComparator comparator) {
        return new ViewChangeSet(changes, Collections.<ViewChange>emptyList(), version);
    }

    public boolean isEmpty() {
        return matched.isEmpty();
    }

    public Iterable<ViewChange> getAll() {
        return matched;
    }

    public List<TypedEntity> getEntities() {
        return Collections.emptyList();
    }

    public List<TypedEntity> getActions() {
        return Collections.emptyList();
    }

    public Integer getVersion() {
        return version;
    }

    public synchronized Integer getStyleVersion() {
        return version;
    }

    public synchronized void update(List<ConfigFlags> items) {
        this.items = items;
        rebuild();
    }

    public synchronized void setStyles(List<ConfigFlags> styles) {
        this.styles = styles;
        rebuild();
    }

    /**
     * Item changes come before style changes in the rebuilt list, so for a shared key the style
     * change comes later in iteration.
     */
    private void rebuild() {
        List<ViewChange> all = new ArrayList<ViewChange>();
        addChanges(all, items);
        addChanges(all, styles);
        changes = all;
        // For example, starting from 0, one update gives version 1 and a following setStyles gives
        // version 2.
        version = version + 1;
    }

    private static void addChanges(List<ViewChange> out, List<ConfigFlags> flags) {
        for (ConfigFlags flag : flags) {
            for (AttributeMap variant : flag.getVariants()) {
                JSONObject json = variant.toJson();
                // Each key of each variant's JSON becomes an untargeted change. A value that fails
                // to read is logged, and its key is skipped.
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    try {
                        out.add(new ViewChange(null, key, json.get(key)));
                    } catch (JSONException e) {
                        Logger.logWarningThrowable(ViewTracker.logTag, key, e);
                    }
                }
            }
        }
    }
}
