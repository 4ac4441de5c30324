package com.priterel.dance.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import core.app.callback.DataCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.basis.util.HttpClient;
import app.basis.util.Logger;

import org.json.JSONObject;

/**
 * JSON 请求，结果(JSON)在主线程回调
 */
public class HttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * POST JSON 请求体
     */
    public static void postJson(final String url, JSONObject body, final DataCallback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        HttpClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(HttpUtil.class.getName(), "请求失败:" + url + "," + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String data = response.body().string();
                    if (!response.isSuccessful()) {
                        Logger.error(HttpUtil.class.getName(), "请求失败:" + url + ",code=" + response.code());
                        return;
                    }
                    final JSONObject json = new JSONObject(data);
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(json);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.error(HttpUtil.class.getName(), "返回数据异常:" + url + "," + e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }
}
