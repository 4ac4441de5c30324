/*
 * Base of the fluent request builders: setters store state and return self(), and execute copies
 * that state into requestBuilder through applyTo, builds a HiRequest and passes it to
 * client.execute. Subclasses override applyTo to add the method and body.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;

/**
 *
 * 所有方式请求的基类
 */
public abstract class HttpRequestBuilder<T extends HttpRequestBuilder<?>> {

    public String url;

    public HiHttpClient client;

    public final HiRequest.Builder requestBuilder = new HiRequest.Builder();

    public HttpRequestBuilder(HiHttpClient client) {
        this.client = client;
    }

    /**
     * Each subclass returns this, typed as itself, so setters inherited from here chain without
     * casts.
     */
    public abstract T self();

    public T setUrl(String url) {
        this.url = url;
        return self();
    }

    public T setSignature(ISignature signature){
        requestBuilder.signature(signature);
        return self();
    }

    /**
     * Overrides in the POST builders and OtherRequestBuilder call this first to set the URL.
     */
    public void applyTo(HiRequest.Builder builder){
        builder.url(url);
    }

    public HiResponse execute(){
        applyTo(requestBuilder);
        HiRequest request = requestBuilder.build();
        return client.execute(request);
    }
}
