/*
 * Holds a mutable JSON object that callers fill and InitiaOKUtils sends as the POST body.
 */
package com.priterel.paylibrary.http;

import com.google.gson.JsonObject;

/**
 * 请求参数(JSON 请求体)
 */
public class InitiaRequestParams {
    public JsonObject requestParams = new JsonObject();

    public JsonObject getRequestParams() {
        return requestParams;
    }
}
