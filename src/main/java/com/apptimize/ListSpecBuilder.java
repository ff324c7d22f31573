/*
 * A concrete ListSpec whose self() returns this, so chained setters return ListSpecBuilder.
 */
package com.apptimize;

class ListSpecBuilder extends ListSpec<ListSpecBuilder> {
    protected ListSpecBuilder(final BuilderConfig kind) {
        super(kind);
    }

    @Override
    protected ListSpecBuilder self() {
        return this;
    }
}
