/*
 * Thin wrapper over android.util.Log. debug, info and log check AppContext's printLog flag on
 * every call, so changing the flag takes effect at once, while error always writes.
 */
package app.basis.util;

import android.util.Log;

import core.app.manager.AppContext;

/**
 * 日志工具，封装 android.util.Log；调试信息只在启用日志(配置 printLog)时输出，错误总是输出
 */
public class Logger {
    private static final String TAG = "Logger";

    private static boolean enabled() {
        return AppContext.getInstance().isPrintLog();
    }

    public static void debug(String tag, String msg) {
        if (enabled()) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (enabled()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        if (enabled()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
