/*
 * Returns the logged-in user's id from AppContext, falling back to the device id when there is no
 * user or the id is null or empty.
 */
package com.priterel.dance.utils;

import android.content.Context;

import core.app.manager.AppContext;

/**
 * OTT 业务账号：设备鉴权(pay/videocheck)所用的用户号，未取得时为设备号
 */
public class OttDeviceUtils {
    public static String getOttId(Context context) {
        String userId = AppContext.getInstance().getUser() == null ? null : AppContext.getInstance().getUser().getUserId();
        return userId == null || userId.length() == 0 ? DeviceUtils.getDeviceId(context) : userId;
    }
}
