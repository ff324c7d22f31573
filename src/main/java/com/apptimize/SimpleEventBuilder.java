/*
 * Binds SimpleBuilder's self-type parameter to this class so chained setters return
 * SimpleEventBuilder.
 */
package com.apptimize;

class SimpleEventBuilder extends SimpleBuilder<SimpleEventBuilder> {

    protected SimpleEventBuilder(final BuilderConfig kind) {
        super(kind);
    }

    @Override
    protected SimpleEventBuilder self() {
        return this;
    }
}
