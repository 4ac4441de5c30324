/*
 * Runs off the main thread. It compares appInfo's versionCode with the installed package's
 * versionCode and, when appInfo is newer and gives a non-empty url, starts ApkUtil.downloadApk.
 */
package com.priterel.dance.utils;

import android.app.Activity;

import org.json.JSONObject;

import app.basis.util.ApkUtil;
import app.basis.util.Logger;

/**
 * 检查更新：appInfo 的 versionCode 比安装的新且有下载地址(url)时下载安装包
 */
public class CheckUpdateThread extends Thread {
    private Activity activity;
    private JSONObject appInfo;

    public CheckUpdateThread(Activity activity, JSONObject appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
    }

    @Override
    public void run() {
        // optString gives an empty string when "url" is absent, which the length check treats as
        // no update.
        String url = appInfo.optString("url");
        try {
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // A missing versionCode reads as 0, which never exceeds an installed code of 0 or
            // more.
            if (appInfo.optInt("versionCode", 0) > installed && url.length() > 0) {
                ApkUtil.downloadApk(activity, url, activity.getPackageName());
            }
        } catch (Exception e) {
            Logger.error(CheckUpdateThread.class.getName(), "检查更新异常:" + e.getMessage());
        }
    }
}
