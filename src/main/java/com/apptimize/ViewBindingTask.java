package com.apptimize;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

class ViewBindingTask extends Task {
    final View view;
    final ViewTracker tracker;
    private static final String[] messages = {
            decode(""), decode(""), decode("")
    };

    ViewBindingTask(final ViewTracker tracker, final View view) {
        this.tracker = tracker;
        this.view = view;
    }

    // Strings are stored xor-ed with a repeating five-value key
    private static String decode(final String encoded) {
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
        final Set<Binding> bindings = new HashSet<Binding>();
        // Collect the bindings that match the current changes
        for (final ViewChange change : tracker.changes.getAll()) {
            final Binding binding = tracker.resolver.findProperty(view, change.getKey());
            if (binding != null) {
                bindings.add(binding);
            }
        }
        tracker.applyValues(bindings);
        int changed = 0;
        // Apply each change to its binding
        for (final ViewChange change2 : tracker.changes.getAll()) {
            final Binding binding2 = tracker.resolver.findProperty(view, change2.getKey());
            if (binding2 == null) {
                Logger.logWarning(ViewTracker.logTag, String.format(ViewBindingTask.messages[1], view.toString(), change2.getKey()));
                continue;
            }
            final boolean updating = tracker.updating;
            tracker.updating = true;
            try {
                final Object currentValue = binding2.getValue(view);
                // Keep the value from before the first change
                if (!tracker.expected.containsKey(binding2)) {
                    tracker.expected.put(binding2, currentValue);
                }
                if (!JsonUtils.valuesEqual(currentValue, change2.getValue())) {
                    binding2.setValue(view, change2.getValue());
                    changed = 1;
                }
            } catch (JSONException ex) {
                Logger.logReleaseWarningThrowable(ViewTracker.logTag, messages[0] + binding2.getName(), ex);
            } catch (ConfigException ex2) {
                Logger.logReleaseWarningThrowable(ViewTracker.logTag, messages[2] + binding2.getName(), ex2);
            } finally {
                tracker.updating = updating;
            }
        }
        // Request a new layout pass when a value was changed
        if (tracker.expected.isEmpty() || changed == 0) {
            return;
        }
        view.requestLayout();
    }
}
