/*
 * Posts a form body: applyTo sets the URL, then builds the body from formBuilder, which has no
 * default value and must be assigned before execute.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.request.HiFormBody;

/**
 * Post方式提交表单
 */
public final class PostFormBuilder extends PostBuilder<PostFormBuilder> {


    public HiFormBody.Builder formBuilder;

    @Override
    public void applyTo(HiRequest.Builder builder) {
        super.applyTo(builder);
        builder.post(formBuilder.build());
    }

    @Override
    public PostFormBuilder self() {
        return this;
    }
}
