/*
 * Builds a request for whichever method is chosen through the method field, passing body to the
 * methods that take one. applyTo sets the URL through the base class, then the switch picks the
 * matching HiRequest.Builder call.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiRequest;

/**
 * 没有实现的其他方式请求builder
 */
public final class OtherRequestBuilder extends HttpRequestBuilder<OtherRequestBuilder> {

   public HiRequest.Method method;

   public HiRequest.Body body;

    @Override
    public void applyTo(HiRequest.Builder builder) {
        super.applyTo(builder);
        // A null method makes this switch throw NullPointerException; body is ignored for GET and
        // HEAD, and any Method constant not listed here throws IllegalArgumentException.
        switch (method){
            case GET:
                builder.get();
                break;
            case PUT:
                builder.put(body);
                break;
            case HEAD:
                builder.head();
                break;
            case POST:
                builder.post(body);
                break;
            case PATCH:
                builder.patch(body);
                break;
            case DELETE:
                builder.delete(body);
                break;
            default:
                throw new IllegalArgumentException("Method is error! " + method);
        }
    }

    @Override
    public OtherRequestBuilder self() {
        return this;
    }

    protected OtherRequestBuilder() {
        super(null);
    }
}
