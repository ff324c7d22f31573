/*
 * Self-typed builder for ListPayload: setters return self(), so chained calls keep the concrete
 * subclass type, and build hands the builder itself to ListPayload's constructor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public abstract class ListSpec<T extends ListSpec<T>> extends BaseBuilder<T, ListPayload> {
    List<AttributeMap> items = new ArrayList<>();

    public ListSpec(BuilderConfig kind) {
        super(kind);
    }

    public T setAttributes(List<AttributeMap> items) {
        this.items = items;
        return self();
    }

    @Override
    public ListPayload build() {
        return new ListPayload(this);
    }
}
