/*
 * Reads this app's own version name and version code from PackageManager, logging an error and
 * returning an empty string when the lookup fails.
 */
package app.basis.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用版本信息
 */
public class AppVersion {

    private static PackageInfo getPackageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (Exception e) {
            Logger.error(AppVersion.class.getName(), "getVersionName()异常:" + e.getMessage());
            return "";
        }
    }

    public static String getVersionCode(Context context) {
        try {
            // versionCode is an int, so it is turned into its decimal text; both getters then
            // return strings and share the same empty-string failure value.
            return String.valueOf(getPackageInfo(context).versionCode);
        } catch (Exception e) {
            Logger.error(AppVersion.class.getName(), "getVersionCode()异常:" + e.getMessage());
            return "";
        }
    }
}
