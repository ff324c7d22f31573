/*
 * Fluent builder that holds a name and builds an IdPayload from itself. setName returns self()
 * cast to the subclass type, so calls can be chained.
 */
package com.apptimize;

public abstract class NameBuilder<T extends NameBuilder<T>> extends BaseBuilder<T, IdPayload> {
  String name;

  public NameBuilder(BuilderConfig kind) {
    super(kind);
  }

  @SuppressWarnings("unchecked")
  public T setName(String name) {
    this.name = name;
    return (T) self();
  }

  @Override
  public IdPayload build() {
    return new IdPayload(this);
  }
}
