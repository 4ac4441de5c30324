/*
 * Immutable pair of an HTTP status code and the response text, set once in the constructor and
 * read through the getters.
 */
package com.priterel.dance.utils;

/**
 * OKUtils 请求结果：HTTP 状态码(网络异常为 -1)和返回的内容
 */
public class HttpResult {
    private int code;
    private String data;

    public HttpResult(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
