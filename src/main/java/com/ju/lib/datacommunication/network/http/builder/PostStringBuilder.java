/*
 * Posts a string: applyTo sets the URL, then wraps content and mediaType in HiRequest.stringBody
 * as the POST body.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiRequest;

/**
 * Post String类型
 */
public final class PostStringBuilder extends PostBuilder<PostStringBuilder> {


    public String content;

    @Override
    public void applyTo(HiRequest.Builder builder) {
        super.applyTo(builder);
        builder.post(HiRequest.stringBody(mediaType, content));
    }

    @Override
    public PostStringBuilder self() {
        return this;
    }
}
