package com.apptimize;

/**
 * Builder of a payload that carries nothing but its kind and times.
 */
public abstract class BaseBuilder2<T extends BaseBuilder2<T>> extends BaseBuilder<T, FlushEvent> {
    public BaseBuilder2(BuilderConfig kind) {
        super(kind);
    }

    @Override
    public FlushEvent build() {
        // Every builder of this family yields a FlushEvent built from its own fields.
        return new FlushEvent(this);
    }
}
