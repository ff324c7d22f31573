package com.apptimize;

class DefaultBuilder extends BaseBuilder2<DefaultBuilder> {
  protected DefaultBuilder(BuilderConfig config) {
   super(config);
  }

  @Override
  protected DefaultBuilder self() {
    return this;
  }
}
