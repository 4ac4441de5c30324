/*
 * Wraps one HiHttpClient behind IHttpApi, and every GetBuilder it hands out is bound to that same
 * client.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;

public class HttpApiImpl implements IHttpApi {
    public final HiHttpClient httpClient;

    public HttpApiImpl(HiHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public HiHttpClient getHttpClient() {
        return httpClient;
    }


    @Override
    public GetBuilder get() {
        // A new builder on each call keeps one request's settings out of the next.
        return new GetBuilder(httpClient);
    }

}
