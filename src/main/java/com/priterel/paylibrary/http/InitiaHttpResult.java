/*
 * Outcome of one InitiaOKUtils request. It holds the HTTP status (or -1 when the request failed),
 * the body text (null on failure), and the status message (or the exception message).
 */
package com.priterel.paylibrary.http;

/**
 * 请求结果：code 为 HTTP 状态码，data 为返回内容
 */
public class InitiaHttpResult {
    public int code;
    public Object data;
    public String msg;

    public InitiaHttpResult(int code, Object data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
