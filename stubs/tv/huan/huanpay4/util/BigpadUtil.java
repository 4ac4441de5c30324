// Stand-in for Huan pay v4's Bigpad device reader (a device's vendor jar, not served): the keys it is asked
// for, answered from the system properties of the same name ("" when absent).
package tv.huan.huanpay4.util;

import android.content.Context;

public class BigpadUtil {
    public String a = "model", b = "serial", c = "mac", d = "version", e = "channel";

    public String a(Context context, String key) {
        return System.getProperty("bigpad." + key, "");
    }
}
