package com.apptimize;

/**
 * Generic utilities to build NamePayload
 *
 * @param <T> Type to return as a reference for method chaining.
 */
public abstract class NameSpec<T extends NameSpec<T>> extends BaseBuilder<T, NamePayload> {

    /** Name */
    String name;

    public NameSpec(BuilderConfig kind) {
        super(kind);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    @Override
    public NamePayload build() {
        return new NamePayload(this);
    }
}
