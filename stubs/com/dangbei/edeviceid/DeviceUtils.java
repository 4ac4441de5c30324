// Stand-in for Dangbei's device-id library (a device's vendor jar, not served): the Android id.
package com.dangbei.edeviceid;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    public static String b(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
