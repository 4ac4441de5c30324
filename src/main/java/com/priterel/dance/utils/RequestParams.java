/*
 * Starts a JSON object holding deviceid and version. getParams returns that same object, not a
 * copy, so callers add their own fields to it directly.
 */
package com.priterel.dance.utils;

import android.content.Context;

import com.google.gson.JsonObject;

import app.basis.util.AppVersion;

/**
 * 请求参数(JSON)，带上设备号和版本
 */
public class RequestParams {
    private JsonObject params = new JsonObject();

    public RequestParams(Context context) {
        params.addProperty("deviceid", DeviceUtils.getDeviceId(context));
        params.addProperty("version", AppVersion.getVersionName(context));
    }

    public JsonObject getParams() {
        return params;
    }
}
