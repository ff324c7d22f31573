/*
 * Fluent builder that collects an id set, a filter list and a parameter map, then builds a
 * QueryResult from itself. Each setter stores the reference as given and returns self() cast to
 * the subclass type, so chained calls keep the concrete builder type.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class QueryBuilder<T extends QueryBuilder<T>> extends BaseBuilder<T, QueryResult> {
  Set<Long> ids;
  List<Filter> filters;
  Map<String, Object> params;

  public QueryBuilder(BuilderConfig kind) {
    super(kind);
  }

  @SuppressWarnings("unchecked")
  public T setIds(Set<Long> value) {
    this.ids = value;
    return (T) self();
  }

  @SuppressWarnings("unchecked")
  public T setFilters(List<Filter> value) {
    this.filters = value;
    return (T) self();
  }

  @SuppressWarnings("unchecked")
  public T withParams(Map<String, Object> params) {
    this.params = params;
    return (T) self();
  }

  @Override
  public QueryResult build() {
    return new QueryResult(this);
  }
}
