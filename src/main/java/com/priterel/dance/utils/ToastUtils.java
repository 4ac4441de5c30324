/*
 * Shows a short toast of the given text through the application context, so no Activity is needed.
 */
package com.priterel.dance.utils;

import android.widget.Toast;

import com.priterel.dance.core.MyApplication;

public class ToastUtils {
    public static void show(String text) {
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
