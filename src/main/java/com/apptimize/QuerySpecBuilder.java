package com.apptimize;

class QuerySpecBuilder extends QueryBuilder<QuerySpecBuilder> {
    protected QuerySpecBuilder(final BuilderConfig builderConfig) {
        super(builderConfig);
    }

    @Override
    protected QuerySpecBuilder self() {
        return this;
    }
}
