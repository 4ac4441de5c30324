/*
 * Parses "k=v" parameter strings into Bundles and lays out views in design-space units by routing
 * every position and size through DensityUtil. It also formats milliseconds as a clock time.
 */
package app.basis.util;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 参数串解析与控件定位工具
 */
public class ViewUtil {

    /**
     * 把 "k=v&k=v" 形式的串解析成 Bundle
     */
    public static Bundle parseParams(String params, String regex) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (String pair : params.split(regex)) {
            int index = pair.indexOf('=');
            if (index > 0) {
                // Only the first '=' splits a pair, so the value may itself contain '='. Pairs
                // with no '=' or an empty key are skipped, the key is trimmed but the value is
                // not, and a repeated key keeps its last value. Example: "a=1&b=x=y" gives a="1"
                // and b="x=y".
                bundle.putString(pair.substring(0, index).trim(), pair.substring(index + 1));
            }
        }
        return bundle;
    }

    /**
     * 取 reserve 串中 key 的值并按逗号拆开，没有该值时返回 {"-1"}
     */
    public static String[] getValues(String reserve, String key) {
        // "\\&" is the regex for a literal ampersand. Example: reserve "id=3,5&t=1" with key id
        // gives ["3","5"].
        String value = parseParams(reserve, "\\&").getString(key);
        if (value == null || value.length() == 0) {
            return new String[]{"-1"};
        }
        return value.split(",");
    }

    public static String[] split(String s, String regex) {
        if (s == null) {
            return null;
        }
        return s.split(regex);
    }

    /**
     * 按设计尺寸设置控件的位置(x,y)与大小(w,h)
     */
    public static void setLayout(View view, int x, int y, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams lp;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            lp = (ViewGroup.MarginLayoutParams) params;
        } else {
            // Existing margin params are reused so other fields, such as RelativeLayout rules,
            // survive. Otherwise fresh RelativeLayout params replace whatever was there.
            lp = new RelativeLayout.LayoutParams(0, 0);
        }
        lp.width = DensityUtil.scaleWidth(width);
        lp.height = DensityUtil.scaleHeight(height);
        lp.leftMargin = DensityUtil.scaleX(x);
        lp.topMargin = DensityUtil.scaleY(y);
        view.setLayoutParams(lp);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(DensityUtil.scaleX(left), DensityUtil.scaleY(top),
                DensityUtil.scaleX(right), DensityUtil.scaleY(bottom));
    }

    /**
     * 毫秒转 HH:mm:ss
     */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        // Example: 3725000 ms is 3725 s, printed as 01:02:05. Hours are not wrapped, so 100 hours
        // print as 100.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
