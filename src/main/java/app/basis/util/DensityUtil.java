/*
 * Converts design-space pixel values to device pixels by scaling against the device size on the
 * user bean and the design size in the config. It also exposes a few device facts: display
 * metrics, a MAC address, the serial and an IPv4 address. Horizontal sizes, x positions and
 * font-like values all use the width ratio, and only y positions and heights use the height ratio.
 * The network lookups return an empty string instead of throwing when nothing is found.
 */
package app.basis.util;

import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import core.app.manager.AppContext;

/**
 * 设计尺寸(ConfigBean.designWidthPixs x designHeightPixs)到设备像素的换算，以及设备信息
 */
public class DensityUtil {

    /**
     * Device and design sizes are read again on every call, so conversions follow whatever the
     * user and config beans hold at that moment.
     */
    private static int deviceWidth() {
        return AppContext.getInstance().getUser().getDeviceWidthPixs();
    }

    private static int deviceHeight() {
        return AppContext.getInstance().getUser().getDeviceHeightPixs();
    }

    private static int designWidth() {
        return AppContext.getInstance().getConfig().getDesignWidthPixs();
    }

    private static int designHeight() {
        return AppContext.getInstance().getConfig().getDesignHeightPixs();
    }

    /** 按宽度比例换算尺寸(字号、边距等) */
    public static int toPx(int designPx) {
        // The cast to float comes before the multiply so the ratio is not truncated. With design
        // width 1280 and device width 1920, toPx(25) is 25*1920/1280 = 37.5, rounded to 38, where
        // integer math would give 37. A design width of 0 gives a non-finite quotient, which
        // Math.round clamps to an int bound or 0.
        return Math.round((float) designPx * deviceWidth() / designWidth());
    }

    public static int scaleX(int x) {
        return toPx(x);
    }

    public static int scaleY(int y) {
        // Same rounding as toPx, but against heights: with design height 720 and device height
        // 1080, scaleY(50) gives 75.
        return Math.round((float) y * deviceHeight() / designHeight());
    }

    public static int scaleWidth(int width) {
        return toPx(width);
    }

    public static int scaleHeight(int height) {
        return scaleY(height);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** 有线网卡(eth0)的MAC地址，取不到时用无线网卡(wlan0) */
    public static String getMac() {
        // Interfaces are tried in this order, and the first one that exists and reports a hardware
        // address wins. A lookup that throws is logged, and the next name is tried.
        String[] names = {"eth0", "wlan0"};
        for (String name : names) {
            try {
                NetworkInterface ni = NetworkInterface.getByName(name);
                byte[] mac = ni == null ? null : ni.getHardwareAddress();
                if (mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        // Formatting a byte with %02x prints it as two unsigned hex digits, so a
                        // byte of -1 becomes ff. Colons go only between bytes.
                        sb.append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            } catch (Exception e) {
                Logger.error(DensityUtil.class.getName(), "getMac()异常:" + e.getMessage());
            }
        }
        return "";
    }

    /** 机顶盒序列号 */
    public static String getSerialNo() {
        return Build.SERIAL;
    }

    public static String getIpAddress(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in the order the system lists interfaces
            // and their addresses, skipping IPv6. An empty string comes back when none is found or
            // the enumeration throws.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(DensityUtil.class.getName(), "getIpAddress()异常:" + e.getMessage());
        }
        return "";
    }
}
