/*
 * Sends signed GET requests to the payment service and turns the JSON reply into a typed object or
 * an error for a ResponseCallback. request adds the common and signature entries to the caller's
 * map, and the shared instance then builds the query string and enqueues the call on OkHttp.
 * Failures and replies are logged and reported through UtTracker on OkHttp's thread, while each
 * callback call runs on the main thread through mainHandler. A reply is first read as
 * ErrorResponse and is parsed as the callback's class only when it carries no failing
 * error_response.
 */
package com.yunos.tv.apppaysdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yunos.tv.apppaysdk.config.AppConfig;
import com.yunos.tv.apppaysdk.net.error.LocalError;
import com.yunos.tv.apppaysdk.net.response.ErrorResponse;
import com.yunos.tv.apppaysdk.ut.UTErrorCode;
import com.yunos.tv.apppaysdk.ut.UtTracker;
import com.yunos.tv.apppaysdk.util.DateUtil;
import com.yunos.tv.apppaysdk.util.ErrorCodeMapper;
import com.yunos.tv.apppaysdk.util.PayLog;
import com.yunos.tv.apppaysdk.util.SignUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 默认model请求管理类
 */
public class RequestManager2 {

	/**
	 * Shared by all instances; each constructor call builds a new client and stores it here.
	 */
	public static OkHttpClient httpClient;

	public static RequestManager2 instance;

	public Handler mainHandler;

	public static RequestManager2 getInstance() {
		if (null == instance) {
			instance = new RequestManager2();
		}
		return instance;
	}

	/**
	 * Connects and writes wait up to 50 seconds and reads up to 30. TLS uses the system trust
	 * managers and hostname check from SslHelper, and the handler is bound to the main looper so
	 * that posted callbacks run on the UI thread.
	 */
	public RequestManager2() {
		httpClient = new OkHttpClient().newBuilder()
				.connectTimeout(50, TimeUnit.SECONDS)
				.writeTimeout(50, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.sslSocketFactory(SslHelper.createSocketFactory())
				.hostnameVerifier(SslHelper.createHostnameVerifier()).build();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Changes the caller's map by adding the common and sign entries before the URL is built, so
	 * params must be non-null and modifiable.
	 */
	public static <T> void request(String url, String method,
			Map<String, String> params, ResponseCallback<T> responseCallback) {
		addSignedParams(method, params);
		RequestManager2.getInstance().enqueueGet(url, params, responseCallback);
	}

	public static void addSignedParams(String method, Map<String, String> params) {
		// The sign entry is put last because it is computed from the map after the six common
		// entries are in it. If signing throws, the error is logged and tracked and the map keeps
		// no sign entry.
		params.put("method", method);
		params.put("app_key", AppConfig.appKey);
		params.put("timestamp", DateUtil.formatNow());
		params.put("v", "2.0");
		params.put("sign_method", "md5");
		params.put("format", "json");
		try {
			// 签名--此处使用md5
			params.put("sign", SignUtil.sign(
					params,
					AppConfig.appSecret,
					"md5"));

		} catch (IOException e) {
			e.printStackTrace();
			PayLog.logWarn("app_pay_sdk", "request sign generate failed!");
			UTErrorCode code = UTErrorCode.UT_SIGN_PARAMS_ERROR;
			UtTracker.trackError(code.errorType, code.errorCode, e.getMessage());
		}
	}

	private <T> void enqueueGet(String url, Map<String, String> params,
			ResponseCallback<T> responseCallback) {
		// Null params become an empty map so that buildUrl can iterate. The call is enqueued
		// asynchronously, and this method returns at once.
		if (null == params) {
			params = new HashMap<>();
		}
		String allUrl = buildUrl(url, params);

		PayLog.logInfo("app_pay_sdk", "get form async request:" + allUrl);
		final Request request = new Request.Builder().url(allUrl).build();

		final ResponseCallback<T> callback = responseCallback;

		httpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				notifyFailure(request, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read here on OkHttp's thread, and handleResponse then switches to
				// the main thread. A non-2xx status is only logged and tracked with its code.
				if (response.isSuccessful()) {
					String strResponse = response.body().string();
					handleResponse(strResponse, callback);
				} else {
					logHttpError(response);
				}
			}
		});
	}


	private <T> void notifyFailure(final Request request, final IOException e,
			final ResponseCallback<T> callback) {
		// call fail
		PayLog.logWarn("app_pay_sdk", 
				"request fail,request url:" + request.url().toString() 
						+ ", error msg:" + e.getMessage());
		UTErrorCode code = UTErrorCode.UT_REQUEST_FAIL_ERROR;
		UtTracker.trackError(code.errorType, code.errorCode, e.getMessage());
		mainHandler.post(
				new Runnable() {
					@Override
					public void run() {
						if (null != callback) {
							callback.requestFailure(e);
						}
					}
				});
	}

	private <T>void handleResponse(final String body,
			final ResponseCallback<T> callback) {

		PayLog.logInfo("app_pay_sdk", "response result:" + body);
		// response ok
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (null != callback) {
					try {
						// The body is parsed twice: first as ErrorResponse to detect a server
						// error, then as the callback's class. A null parse result, a missing
						// error_response or one marked as success all count as success.
						ErrorResponse errorResponse = (ErrorResponse) fromJson2(body,
								ErrorResponse.class);

						if (errorResponse == null 
								|| errorResponse.getError_response() == null
								|| errorResponse.getError_response().isSuccess()) {
							// 服务端没有error_response 为正常数据
							T t = (T) fromJson2(body, callback.getClazz());
							callback.responseSuccess(t);
							return;
						}

						// sub_msg and sub_code are used first. When sub_msg is empty, msg and code
						// are used instead. Either code is mapped to a business code and tracked
						// under its own error type.
						if (!TextUtils.isEmpty(errorResponse.getError_response().getSub_msg())) {
							String message = errorResponse.getError_response().getSub_msg();
							int businessCode = ErrorCodeMapper.toBusinessError(
									errorResponse.getError_response().getSub_code());
							// 业务错误http 200
							callback.responseFailure(message, businessCode);
							UtTracker.trackError(UTErrorCode.UT_RESPONSE_SUB_ERROR.errorType, 
									businessCode, message);
						} else {
							String message = errorResponse.getError_response().getMsg();
							int businessCode = ErrorCodeMapper.toBusinessError(
									errorResponse.getError_response().getCode());
							// 业务错误http 200
							callback.responseFailure(message, businessCode);
							UtTracker.trackError(UTErrorCode.UT_RESPONSE_REMOTE_ERROR.errorType, 
									businessCode, message);
						}

					} catch (JsonSyntaxException e) {
						// Malformed JSON reports JSON_PARSE_ERROR. The ClassCastException branch
						// below reports the same local code under a different tracking type.
						e.printStackTrace();
						PayLog.logWarn("app_pay_sdk", 
								"JsonSyntaxException ,e:" + e.getMessage());
						callback.responseFailure("JsonSyntaxException",
								LocalError.JSON_PARSE_ERROR.errorCode);
						UTErrorCode code = UTErrorCode.UT_JSON_SYNTAX_ERROR;
						UtTracker.trackError(code.errorType, code.errorCode, e.getMessage());

					} catch (ClassCastException e) {
						e.printStackTrace();
						PayLog.logWarn("app_pay_sdk", 
								"ClassCastException ,e:" + e.getMessage());
						callback.responseFailure("ClassCastException",
								LocalError.JSON_PARSE_ERROR.errorCode);
						UTErrorCode code = UTErrorCode.UT_CLASS_CAST_ERROR;
						UtTracker.trackError(code.errorType, code.errorCode, e.getMessage());

					} catch (Exception e) {
						// catch all unknow
						e.printStackTrace();
						PayLog.logWarn("app_pay_sdk",
								"parse response result occur error!,e:" + e.getMessage());
						// Any other exception ends here as UNKNOWN_NET_ERROR, including one thrown
						// from the callback's responseSuccess.
						callback.responseFailure("unKnowException", 
								LocalError.UNKNOWN_NET_ERROR.errorCode);
						UTErrorCode code = UTErrorCode.UT_UNCAUGHT_ERROR;
						UtTracker.trackError(code.errorType, code.errorCode, e.getMessage());
					}
				}
			}
		});
	}


	/**
	 * A new Gson is built on each call, and JsonSyntaxException propagates to the catch blocks in
	 * handleResponse.
	 */
	private <T> T fromJson2(String json, Class<T> classOfT)
			throws JsonSyntaxException {
		@SuppressWarnings("all")
		Gson gson = new Gson();
		T t = gson.fromJson(json, classOfT);

		return t;
	}

	/**
	 * response非success,打印log
	 */
	private void logHttpError(Response response) {

		PayLog.logInfo("app_pay_sdk",
				"response body error,request url:" + response.request().url()
						+ ",response code:" + response.code());
		UTErrorCode code = UTErrorCode.UT_RESPONSE_FAIL_ERROR;
		UtTracker.trackError(code.errorType, code.errorCode, "response code:"
				+ response.code());
	}

	public static String buildUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {

			if (isFirst && !url.contains("?")) {
				isFirst = false;
				sb.append("?");
			} else {
				sb.append("&");
			}

			sb.append(entry.getKey());
			sb.append("=");
			// 对请求参数编码
			String encode = URLEncoder.encode(entry.getValue());
			sb.append(encode);
		}
		return sb.toString();
	}
}
