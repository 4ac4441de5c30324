/*
 * Reports whether a package is installed by asking PackageManager for its info; a
 * NameNotFoundException means it is not installed.
 */
package app.basis.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装应用查询
 */
public class AppInstallUtil {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
