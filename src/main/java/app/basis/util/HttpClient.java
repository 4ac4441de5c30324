/*
 * Sends asynchronous OkHttp requests through one shared client and hands each result back as a
 * JSONObject on the main thread. The GET and POST helpers build a request from a Bundle and pass
 * it to send, which enqueues it. The OkHttp callback reduces every outcome to either the parsed
 * response body or an object holding only an errorCode, and deliver posts that to the caller's
 * DataCallback through the main looper. The client's interceptor passes every request URL through
 * rewrite, which ImageLoader also uses, so the dance.server property redirects both API calls and
 * image loads.
 */
package app.basis.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Collections;

import core.app.callback.DataCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 异步HTTP请求，结果(JSON)在主线程回调
 */
public class HttpClient {
    private static OkHttpClient client = null;

    /**
     * 设置了系统属性 dance.server 时，把地址的 scheme://host[:port] 换成它的值，路径和参数不变
     */
    public static String rewrite(String url) {
        // The property is read on each call, so setting or clearing it affects the next request
        // without rebuilding the client.
        String server = System.getProperty("dance.server");
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            // Built lazily, once, under the class lock. The interceptor swaps in the rewritten URL
            // on every outgoing request and leaves method, headers and body unchanged.
            client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String url = rewrite(request.url().toString());
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            }).build();
        }
        return client;
    }

    /**
     * GET 请求，params 作为查询参数
     */
    public static void request(String url, Bundle params, DataCallback callback) {
        try {
            // HttpUrl.parse returns null for an unparsable URL. The resulting exception is caught
            // and logged below, and in that case the callback is never called.
            HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
            if (params != null) {
                for (String key : params.keySet()) {
                    // Each value goes through String.valueOf, so non-string Bundle values are sent
                    // as their text and a null value as the text null.
                    builder.addQueryParameter(key, String.valueOf(params.get(key)));
                }
            }
            send(new Request.Builder().url(builder.build()).build(), callback);
        } catch (Exception e) {
            Logger.error(HttpClient.class.getName(), "request()异常:" + url + "," + e.getMessage());
        }
    }

    /**
     * POST 表单请求
     */
    public static void post(String url, Bundle params, DataCallback callback) {
        try {
            FormBody.Builder body = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    body.add(key, String.valueOf(params.get(key)));
                }
            }
            // A malformed URL makes Request.Builder.url throw, which lands in the catch below
            // without any callback.
            send(new Request.Builder().url(url).post(body.build()).build(), callback);
        } catch (Exception e) {
            Logger.error(HttpClient.class.getName(), "post()异常:" + url + "," + e.getMessage());
        }
    }

    /**
     * 发送请求，在主线程回调返回的 JSON；请求失败时回调 {errorCode: HTTP状态码，网络或数据异常为 -1}
     */
    public static void send(final Request request, final DataCallback callback) {
        Logger.debug(HttpClient.class.getName(), "请求:" + request.url());
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures such as no connection, timeout or cancellation arrive
                // here and are reported as errorCode "-1".
                Logger.error(HttpClient.class.getName(), "请求失败:" + request.url() + "," + e.getMessage());
                deliver(callback, "-1", null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read before the status check, so it is consumed in every case. A
                    // non-2xx response reports only its status code, so a 404 delivers
                    // {errorCode:"404"}. A body that is not a JSON object falls into the catch and
                    // is reported as "-1".
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        Logger.error(HttpClient.class.getName(), "请求失败:" + request.url() + ",code=" + response.code());
                        deliver(callback, String.valueOf(response.code()), null);
                        return;
                    }
                    deliver(callback, null, new JSONObject(body));
                } catch (Exception e) {
                    Logger.error(HttpClient.class.getName(), "返回数据异常:" + request.url() + "," + e.getMessage());
                    deliver(callback, "-1", null);
                } finally {
                    // Closing in finally releases the connection whether the body was parsed,
                    // rejected or threw.
                    response.close();
                }
            }
        });
    }

    private static void deliver(final DataCallback callback, String errorCode, JSONObject json) {
        if (callback == null) {
            return;
        }
        // A parsed body is passed through untouched, so any errorCode the server put inside it is
        // left for the caller to check. Failures produce a one-key object whose errorCode is a
        // string.
        final JSONObject result = json != null ? json : new JSONObject(Collections.singletonMap("errorCode", errorCode));
        // Posting to the main looper lets callbacks touch views directly. A null callback means
        // the result is simply dropped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
