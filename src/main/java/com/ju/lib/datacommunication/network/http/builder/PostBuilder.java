/*
 * Base for the POST builders, holding the mediaType that the file and string builders pass to
 * their body factories; it is built with no client.
 */
package com.ju.lib.datacommunication.network.http.builder;

/**
 * post请求基类
 */
public abstract class PostBuilder<T extends PostBuilder<?>> extends HttpRequestBuilder<T> {

    public String mediaType;

    protected PostBuilder() {
        super(null);
    }
}
