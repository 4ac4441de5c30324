/*
 * Sends JSON POST requests through the shared HttpClient client and returns results on the main
 * thread. sendInitiaData uses the params object's text as the body and enqueues the call. Failure
 * and response paths both wrap the outcome in an InitiaHttpResult for deliver, which posts the
 * callback to a main-looper Handler. One lazily created instance is shared.
 */
package com.priterel.paylibrary.http;

import android.os.Handler;
import android.os.Looper;

import com.priterel.paylibrary.interfaces.InitiaOKResponseCallBack;

import java.io.IOException;

import app.basis.util.HttpClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POST JSON 请求，结果在主线程回调
 */
public class InitiaOKUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static InitiaOKUtils instance;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized InitiaOKUtils getInstance() {
        if (instance == null) {
            instance = new InitiaOKUtils();
        }
        return instance;
    }

    public void sendInitiaData(String url, InitiaRequestParams params, final InitiaOKResponseCallBack callBack) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, params.getRequestParams().toString())).build();
        HttpClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures report code -1 with null data and the exception message.
                deliver(callBack, new InitiaHttpResult(-1, null, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read fully as text on OkHttp's thread before closing. Non-2xx
                    // codes are delivered the same way as success.
                    deliver(callBack, new InitiaHttpResult(response.code(), response.body().string(), response.message()));
                } finally {
                    // Closing in finally releases the connection even if reading the body throws.
                    response.close();
                }
            }
        });
    }

    private void deliver(final InitiaOKResponseCallBack callBack, final InitiaHttpResult result) {
        // Posting to the main Looper lets the callback update views directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onResponse(result);
            }
        });
    }
}
