/*
 * Keeps a debug switch that reads as on when it is set in code or when the system property
 * debug.app.pay.sdk is exactly "true". While the code flag is off, each isDebug call reads the
 * property again.
 */
package com.yunos.tv.apppaysdk.util;

import android.text.TextUtils;

/**
 * 
 * log 打印类
 * 
 */
public class PayLog {

	public static boolean debugEnabled = false;

	public static boolean isDebug() {
		return debugEnabled || readDebugProperty();
	}

	public static void setDebug(boolean debug) {
		debugEnabled = debug;
	}

	public static void logWarn(String tag, String string) {
		isDebug();
	}

	public static void logDebug(String tag, String string) {
		isDebug();
	}

	public static void logInfo(String tag, String string) {
		isDebug();
	}

	public static boolean readDebugProperty() {
		String result = DeviceInfo.getSystemPropertyOrDefault("debug.app.pay.sdk", "false");
		// Any value other than the exact lowercase "true", such as "TRUE" or "1", counts as off.
		if (TextUtils.isEmpty(result)) {
			return false;
		}
		if ("false".equals(result)) {
			return false;
		}
		if ("true".equals(result)) {
			return true;
		}
		return false;
	}
}
