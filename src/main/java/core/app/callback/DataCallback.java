/*
 * Single-method listener that receives one parsed JSON response per request.
 */
package core.app.callback;

import org.json.JSONObject;

/**
 * HttpClient / ActionDispatcher 请求的回调，在主线程收到服务器返回的JSON
 */
public interface DataCallback {

    void onResult(JSONObject response);
}
