/*
 * Posts a JSONObject as a UTF-8 JSON request body and leaves sending and callback delivery to
 * HttpClient.send.
 */
package com.priterel.dance.util;

import core.app.callback.DataCallback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.basis.util.HttpClient;

import org.json.JSONObject;

/**
 * JSON 请求，结果(JSON)在主线程回调
 */
public class HttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * POST JSON 请求体
     */
    public static void postJson(String url, JSONObject body, DataCallback callback) {
        // toString gives compact JSON text as the request body.
        HttpClient.send(new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build(), callback);
    }
}
