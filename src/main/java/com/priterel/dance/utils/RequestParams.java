package com.priterel.dance.utils;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * 请求参数(JSON)，带上设备号和版本
 */
public class RequestParams {
    private JsonObject params = new JsonObject();

    public RequestParams(Context context) {
        params.addProperty("deviceid", DeviceUtils.getDeviceId(context));
        try {
            params.addProperty("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JsonObject getParams() {
        return params;
    }
}
