/*
 * Static helpers that read device facts from Android services and build properties. They return
 * the active network type as a fixed string, convert dp to pixels, and report build tags and
 * model. They also give a device id, free and total space of the data partition, a CPU name from
 * cpuinfo, and the Wi-Fi MAC address. No state is kept, so each call queries afresh.
 */
package com.priterel.dance.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备信息：网络类型、设备号、存储、CPU、MAC、型号
 */
public class DeviceUtils {

    /**
     * 网络类型：ACCESS_TYPE_WIFI、ACCESS_TYPE_ETHERNET、ACCESS_TYPE_MOBILE，无网络为 ACCESS_TYPE_ERROR
     */
    public static String getNetworkAccessType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network or a network that is not connected all
        // give ACCESS_TYPE_ERROR.
        if (info == null || !info.isConnected()) {
            return "ACCESS_TYPE_ERROR";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "ACCESS_TYPE_WIFI";
        }
        // Any connected type other than Wi-Fi or Ethernet is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_ETHERNET ? "ACCESS_TYPE_ETHERNET" : "ACCESS_TYPE_MOBILE";
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
        // gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getBuildTag() {
        return Build.TAGS;
    }

    public static String getDeviceId(Context context) {
        return com.dangbei.edeviceid.DeviceUtils.b(context);
    }

    public static String getStorageInfo(Context context) {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        // Result is "available/total", each size formatted by Formatter for the context's locale.
        return Formatter.formatFileSize(context, fs.getAvailableBytes()) + "/" + Formatter.formatFileSize(context, fs.getTotalBytes());
    }

    public static String getCpuInfo() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The first line starting with Hardware or model name wins; the text after its
                // first colon is trimmed, so "Hardware : X" gives "X".
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no line matches or the file cannot be read.
        return Build.HARDWARE;
    }

    public static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Empty string when the Wi-Fi service or its connection info is missing.
        return wm == null || wm.getConnectionInfo() == null ? "" : wm.getConnectionInfo().getMacAddress();
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
