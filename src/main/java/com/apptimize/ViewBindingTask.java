/*
 * Applies the tracker's current view changes to one view. It first collects the bindings the
 * registry finds for the change keys and passes them to tracker.applyValues, then writes each
 * change's value through its binding. It records each binding's value from before its first change
 * in tracker.originals and sets tracker.updating while writing. A layout pass follows only when a
 * value was actually set.
 */
package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ViewBindingTask extends Task {
    final View view;
    final ViewTracker tracker;
    /**
     * Built once at class load: index 1 is a format taking the view and the change key, while
     * indexes 0 and 2 are prefixes placed before a binding name.
     */
    private static final String[] messages = {
            decode(""), decode(""), decode("")
    };

    ViewBindingTask(final ViewTracker tracker, final View view) {
        this.tracker = tracker;
        this.view = view;
    }

    // Strings are stored xor-ed with a repeating five-value key
    private static String decode(final String encoded) {
        // Same scheme as the string decoder in ServiceClient, but with its own five keys.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Adapts the view to the current set of changes if necessary.
     */
    @Override
    public void run() {
        // A set, so a binding matched by several change keys is passed to applyValues once.
        final Set<Binding> bindings = new HashSet<Binding>();
        // Collect the bindings that match the current changes
        for (final ViewChange change : tracker.changes.getAll()) {
            final Binding binding = tracker.viewRegistry.findProperty(view, change.getKey());
            if (binding != null) {
                bindings.add(binding);
            }
        }
        // Called with the full set of bindings before the loop below writes any value.
        tracker.applyValues(bindings);
        boolean changed = false;
        // Apply each change to its binding
        for (final ViewChange change : tracker.changes.getAll()) {
            final Binding binding = tracker.viewRegistry.findProperty(view, change.getKey());
            if (binding == null) {
                Logger.logWarning(ViewTracker.logTag, String.format(ViewBindingTask.messages[1], view.toString(), change.getKey()));
                continue;
            }
            // The previous flag is saved and restored in finally, so a nested run or a failing
            // write leaves updating as it was before.
            final boolean updating = tracker.updating;
            tracker.updating = true;
            try {
                final Object currentValue = binding.getValue(view);
                // Keep the value from before the first change
                if (!tracker.originals.containsKey(binding)) {
                    // Only the first value seen is stored, so later runs cannot replace the
                    // original with one that was already changed.
                    tracker.originals.put(binding, currentValue);
                }
                // Equal values are not written, so changed stays false when every binding already
                // holds its target value.
                if (!JsonUtils.valuesEqual(currentValue, change.getValue())) {
                    binding.setValue(view, change.getValue());
                    changed = true;
                }
            } catch (JSONException e) {
                // A failing binding is logged and skipped, and the loop goes on to the remaining
                // changes.
                Logger.logReleaseWarningThrowable(ViewTracker.logTag, messages[0] + binding.getName(), e);
            } catch (ConfigException e) {
                Logger.logReleaseWarningThrowable(ViewTracker.logTag, messages[2] + binding.getName(), e);
            } finally {
                tracker.updating = updating;
            }
        }
        // Request a new layout pass when a value was changed
        if (tracker.originals.isEmpty() || !changed) {
            // Returns without requesting a layout when this run set no value.
            return;
        }
        view.requestLayout();
    }
}
