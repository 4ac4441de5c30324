/*
 * Posts a file: applyTo sets the URL, then wraps file and mediaType in HiRequest.fileBody as the
 * POST body.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.io.File;

/**
 * post方式上传file文件
 */
public final class PostFileBuilder extends PostBuilder<PostFileBuilder> {


    public File file;

    @Override
    public void applyTo(HiRequest.Builder builder) {
        super.applyTo(builder);
        builder.post(HiRequest.fileBody(mediaType, file));
    }

    @Override
    public PostFileBuilder self() {
        return this;
    }
}
