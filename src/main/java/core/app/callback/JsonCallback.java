/*
 * Declared as an abstract class with one abstract method, so it cannot be the target of a lambda.
 */
package core.app.callback;

import org.json.JSONObject;

/**
 * PageLoader 请求的回调，在主线程收到服务器返回的原始JSON(不论errorCode)
 */
public abstract class JsonCallback {

    public abstract void onResult(JSONObject response);
}
