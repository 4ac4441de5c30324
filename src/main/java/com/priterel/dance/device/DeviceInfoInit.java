/*
 * Two static helpers. init only logs the three AppDefaults accounts without changing them, and
 * encode URL-encodes a video id as UTF-8.
 */
package com.priterel.dance.device;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.basis.util.Logger;

/**
 * 设备信息初始化，视频流地址中的视频标识编码
 */
public class DeviceInfoInit {

    /**
     * 读取设备上的业务账号到 AppDefaults；本设备不提供业务账号，保持空串(调用方改用序列号)
     */
    public static void init(Context context) {
        Logger.debug(DeviceInfoInit.class.getName(), "业务账号:" + AppDefaults.primaryAccount + ","
                + AppDefaults.secondaryAccount + "," + AppDefaults.tertiaryAccount);
    }

    /**
     * 视频标识作为地址中的一段路径
     */
    public static String encode(String videoId) {
        try {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
            return URLEncoder.encode(videoId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw id
            // is not reached in practice.
            return videoId;
        }
    }
}
