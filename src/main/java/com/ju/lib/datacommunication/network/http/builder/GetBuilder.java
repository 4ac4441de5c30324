/*
 * GET builder tied to the given client; parameter and URL handling come from QueryBuilder, and
 * self returns this so chained calls keep the GetBuilder type.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;

/**
 * get方式请求builder
 */
public final class GetBuilder extends QueryBuilder<GetBuilder> {

    public GetBuilder(HiHttpClient client) {
        super(client);
    }

    @Override
    public GetBuilder self() {
        return this;
    }
}
