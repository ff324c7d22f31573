/*
 * Concrete builder whose self() returns this instance, which closes the BaseBuilder2 self-type
 * chain.
 */
package com.apptimize;

class DefaultBuilder extends BaseBuilder2<DefaultBuilder> {
  protected DefaultBuilder(BuilderConfig kind) {
   super(kind);
  }

  @Override
  protected DefaultBuilder self() {
    return this;
  }
}
