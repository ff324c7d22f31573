package com.apptimize;

import java.util.List;
import java.util.Set;

/**
 * Generic utilities to build RequestPayload
 *
 * @param <T> Type to return as a reference for method chaining.
 */
public abstract class RequestBuilder2<T extends RequestBuilder2<T>> extends BaseBuilder<T, RequestPayload> {

    int version;

    Set<Long> ids;

    List<Filter> filters;

    public RequestBuilder2(BuilderConfig kind) {
        super(kind);
    }

    public T setVersion(int version) {
        this.version = version;
        return self();
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setFilters(List<Filter> filters) {
        this.filters = filters;
        return self();
    }

    @Override
    public RequestPayload build() {
        return new RequestPayload(this);
    }
}
