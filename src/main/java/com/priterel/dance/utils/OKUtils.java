/*
 * Sends a JSON POST through the shared HttpClient OkHttp client and hands the outcome back as an
 * HttpResult on the main thread. request builds the body from RequestParams and enqueues it. Both
 * the failure and response paths go through deliver, which posts the callback to a main-looper
 * Handler so callers can touch views.
 */
package com.priterel.dance.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import app.basis.util.HttpClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POST JSON 请求(经 HttpClient 的客户端)，结果在主线程回调
 */
public class OKUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OKUtils instance;
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface Func1 {
        void onResult(HttpResult result);
    }

    public static synchronized OKUtils getInstance() {
        if (instance == null) {
            instance = new OKUtils();
        }
        return instance;
    }

    public void request(String url, RequestParams params, final Func1 func) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, params.getParams().toString())).build();
        HttpClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Status -1 with a null body marks a transport failure, distinct from any HTTP
                // code.
                deliver(func, new HttpResult(-1, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any HTTP status, including error codes, is delivered with its body; only a
                    // failure reading the body becomes -1.
                    deliver(func, new HttpResult(response.code(), response.body().string()));
                } catch (IOException e) {
                    deliver(func, new HttpResult(-1, null));
                } finally {
                    // Closed in finally so the connection is released on both paths.
                    response.close();
                }
            }
        });
    }

    private void deliver(final Func1 func, final HttpResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                func.onResult(result);
            }
        });
    }
}
