/*
 * Looks up an attribute value by name. It runs an AttributeLookupTask through
 * ThreadHelper.runAndWait and returns whatever that task stored in a shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AttributeLookup extends CachedValueProvider<Object> {
    final String attributeName;

    AttributeLookup(final String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public Object get() {
        // Starts as null, so null is returned unless the task stores a value.
        final AtomicReference<Object> ref = new AtomicReference<Object>(null);

        ThreadHelper.runAndWait(
            new AttributeLookupTask(this, ref));

        return ref.get();
    }
}
