/*
 * Concrete NameBuilder whose self() returns this, so chained calls keep the IdSpecBuilder type.
 */
package com.apptimize;

class IdSpecBuilder extends NameBuilder<IdSpecBuilder> {
    protected IdSpecBuilder(final BuilderConfig kind) {
        super(kind);
    }

    @Override
    protected IdSpecBuilder self() {
        return this;
    }
}
