/*
 * Runs an API call through AsyncApiTask and reports the outcome to a PayCallback. onPreExecute
 * records the task in a static map keyed by its callback. parseResponse turns the JSON reply into
 * a result or an exception, and onPostExecute passes that result to the callback and removes the
 * map entry. On cancellation the entry is removed without calling the callback. Subclasses supply
 * only parseData.
 */
package com.ixvevio.pay.net;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayCallbackTask extends AsyncApiTask {

	/**
	 * Keyed by the callback object: a second task started with the same callback replaces the
	 * first one's entry, and whichever task ends first removes the entry.
	 */
	public static volatile Map tasks = new HashMap();
	public PayCallback callback;

	public PayCallbackTask(String action, AsyncApiTask.ApiRequest request, PayCallback callback) {
		super(action, request);
		this.callback = callback;
	}

	public PayCallbackTask(String action, PayCallback callback) {
		super(action);
		this.callback = callback;
	}

	public final void detach(AsyncApiTask.ApiResult result) {
		PayCallbackTask.unregister(callback);
	}

	public abstract Object parseData(String data) throws JSONException;

	@Override
	public final AsyncApiTask.ApiResult parseResponse(String action, String ret) throws Exception {
		final JSONObject obj = new JSONObject(ret);
		// A missing or non-boolean "success" counts as false. The failure path then needs a "msg"
		// string, or getString throws JSONException instead.
		if (obj.optBoolean("success"))
			return AsyncApiTask.ApiResult.of(parseData(obj.getString("data")));
		else
			throw new Exception(obj.getString("msg"));
	}

	public final void deliverResult(AsyncApiTask.ApiResult result) {
		if (callback != null) {
			if (result != null && result.value != null)
				callback.onSuccess(result.value);
			else {
				// When the result has no exception, onError receives ERROR_OTHER with a null
				// message and a null cause.
				int code = PayCallback.ERROR_OTHER;
				String msg = null;
				Throwable t = null;
				if (result != null && result.exception != null) {
					code = result.exception.getCode();
					msg = result.exception.getMessage();
					t = result.exception.getCause();
				}
				callback.onError(code, msg, t);
			}
		}
		unregister(callback);
	}

	public static synchronized void register(Object listener, PayCallbackTask task) {
		tasks.put(listener, task);
	}

	public static synchronized void unregister(Object listener) {
		tasks.remove(listener);
	}

	public static synchronized PayCallbackTask getTask(Object listener) {
		return (PayCallbackTask) tasks.get(listener);
	}

	@Override
	public void onCancelled(Object result) {
		detach((AsyncApiTask.ApiResult) result);
	}

	@Override
	public void onPostExecute(Object result) {
		deliverResult((AsyncApiTask.ApiResult) result);
	}

	@Override
	public final void onPreExecute() {
		register(callback, this);
	}

	public interface PayCallback {

		int ERROR_OTHER = 0; // 其他错误
		int ERROR_CONNECTION = 1; // 无法连接
		int ERROR_TIMEOUT = 2; // 连接超时
		int ERROR_NETWORK = 3; // 接收和发送数据错误
		int ERROR_SERVER = 4; // 服务器错误
		int ERROR_AUTH_FAILURE = 5; // 认证失败
		int ERROR_PARSE = 6; // 解析错误

		public void onError(int errCode, String msg, Throwable t);
		public void onSuccess(Object data);

	}

}
