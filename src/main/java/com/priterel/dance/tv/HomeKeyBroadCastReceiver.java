/*
 * Exits the app when the received intent carries the reason "homekey"; any other reason, or none,
 * is ignored.
 */
package com.priterel.dance.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priterel.dance.core.MyApplication;

import app.basis.util.Logger;

/**
 * 监听Home键(系统关闭对话框广播)，按下Home键时退出应用
 */
public class HomeKeyBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant lets a missing extra simply fail the match.
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            Logger.info(HomeKeyBroadCastReceiver.class.getName(), "按下Home键，退出应用");
            MyApplication.getInstance().exitApp();
        }
    }
}
