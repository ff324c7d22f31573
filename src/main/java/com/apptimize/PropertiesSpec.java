/*
 * A concrete Spec for properties whose self() hands back this same instance.
 */
package com.apptimize;

class PropertiesSpec extends Spec<PropertiesSpec> {
    protected PropertiesSpec(final BuilderConfig kind) {
        super(kind);
    }

    @Override
    protected PropertiesSpec self() {
        return this;
    }
}
