/*
 * Query-style builder created with a null client, so client must be assigned before execute; self
 * returns this for chaining.
 */
package com.ju.lib.datacommunication.network.http.builder;

/**
 * head方式请求builder
 */
public final class HeadBuilder extends QueryBuilder<HeadBuilder> {

    @Override
    public HeadBuilder self() {
        return this;
    }

    protected HeadBuilder() {
        super(null);
    }
}
