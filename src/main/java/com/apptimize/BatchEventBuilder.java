/*
 * Binds NameSpec's self-type parameter to this class, so its chained calls return
 * BatchEventBuilder.
 */
package com.apptimize;

class BatchEventBuilder extends NameSpec<BatchEventBuilder> {
    protected BatchEventBuilder(final BuilderConfig kind) {
        super(kind);
    }

    @Override
    protected BatchEventBuilder self() {
        return this;
    }
}
