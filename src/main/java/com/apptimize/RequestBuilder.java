/*
 * Fluent builder that collects a name, a target and a parameter map for a RequestResult built from
 * itself. Setters store references as given and return self() cast to the subclass type. getTarget
 * overrides the base accessor to return the target set here, or null if none was set.
 */
package com.apptimize;

import java.util.Map;

public abstract class RequestBuilder<T extends RequestBuilder<T>> extends BaseBuilder<T, RequestResult> {
  String name;
  Target target;
  Map<String, Object> params;

  public RequestBuilder(BuilderConfig kind) {
    super(kind);
  }

  @SuppressWarnings("unchecked")
  public T setName(String name) {
    this.name = name;
    return (T) self();
  }

  @SuppressWarnings("unchecked")
  public T setTarget(Target target) {
    this.target = target;
    return (T) self();
  }

  @SuppressWarnings("unchecked")
  public T setParams(Map<String, Object> params) {
    this.params = params;
    return (T) self();
  }

  @Override
  public RequestResult build() {
    return new RequestResult(this);
  }

  @Override
  public Target getTarget() {
    return target;
  }
}
