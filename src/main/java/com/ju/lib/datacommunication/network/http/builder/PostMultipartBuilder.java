/*
 * Posts a multipart body built from multipartBuilder when applyTo runs; multipartBuilder starts
 * null and must be assigned before execute. Unlike its sibling builders this class is not final.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.request.HiMultipartBody;

/**
 * Post方式提交FormData表单
 */
public class PostMultipartBuilder extends PostBuilder<PostMultipartBuilder> {

    public HiMultipartBody.Builder multipartBuilder;

    @Override
    public void applyTo(HiRequest.Builder builder) {
        super.applyTo(builder);
        builder.post(multipartBuilder.build());
    }

    @Override
    public PostMultipartBuilder self() {
        return this;
    }
}
