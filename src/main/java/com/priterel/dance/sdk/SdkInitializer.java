/*
 * Stores the numeric platform id and a fresh OttConfigBean in the OttContext singleton.
 */
package com.priterel.dance.sdk;

import android.content.Context;

import com.priterel.dance.model.OttConfigBean;
import com.priterel.dance.model.OttContext;

/**
 * 支付模块初始化：平台号与支付配置
 */
public class SdkInitializer {

    public static void init(Context context, String platformId) {
        // A non-numeric platformId throws NumberFormatException before any state is set.
        OttContext.getInstance().setPaysdk(Integer.parseInt(platformId));
        OttContext.getInstance().setOttBean(new OttConfigBean());
    }
}
