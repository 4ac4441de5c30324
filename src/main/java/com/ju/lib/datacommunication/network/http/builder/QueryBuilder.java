/*
 * Base for builders that carry parameters in the URL: params collects key-value pairs, and applyTo
 * marks the request GET and hands url and params together to queryUrl.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 请求参数url后面会带有参数，get、head方式的
 */
public abstract class QueryBuilder<T extends QueryBuilder<?>> extends HttpRequestBuilder<T> {

    public Map<String, String> params;

    public QueryBuilder(HiHttpClient client) {
        super(client);
        this.params = new HashMap<>();
    }


    public T addParams(Map<String, String> params) {
        this.params.putAll(params);
        return self();
    }

    /**
     * Params live in a HashMap, so repeating a key keeps only the last value, and insertion order
     * is not preserved.
     */
    public T addParam(String key, String value){
        this.params.put(key, value);
        return self();
    }

    @Override
    public void applyTo(HiRequest.Builder builder) {
        builder.get();
        builder.queryUrl(url, params);
    }
}
