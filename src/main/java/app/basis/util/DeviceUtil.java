/*
 * Reads the channel string from the app's manifest meta-data, falling back to an empty string.
 */
package app.basis.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 设备与渠道信息
 */
public class DeviceUtil {

    /**
     * 渠道号：清单文件 meta-data UMENG_CHANNEL 的值
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data. The default argument
            // covers a missing key, and it also covers a value stored as a number rather than a
            // String.
            if (info.metaData != null) {
                return info.metaData.getString("UMENG_CHANNEL", "");
            }
        } catch (Exception e) {
            Logger.error(DeviceUtil.class.getName(), "getChannel()异常:" + e.getMessage());
        }
        return "";
    }
}
