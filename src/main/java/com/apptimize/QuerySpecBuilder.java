/*
 * The concrete QueryBuilder returned by QueryResult.create; self() returns this same builder.
 */
package com.apptimize;

class QuerySpecBuilder extends QueryBuilder<QuerySpecBuilder> {
    protected QuerySpecBuilder(final BuilderConfig kind) {
        super(kind);
    }

    @Override
    protected QuerySpecBuilder self() {
        return this;
    }
}
