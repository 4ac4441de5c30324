/*
 * Serves as both the SDK and its helper. init needs no setup and reports success, and getPayHelper
 * returns this same object. pay opens a QRCodeDialog with the params, activity and result
 * callback.
 */
package com.priterel.paylibrary.impl;

import android.app.Activity;
import android.content.Context;

import com.priterel.paylibrary.interfaces.InitiaPayHelper;
import com.priterel.paylibrary.interfaces.InitiaPayResultCallBack;
import com.priterel.paylibrary.interfaces.InitiaPaySDK;
import com.priterel.paylibrary.view.QRCodeDialog;

import java.util.Map;

/**
 * 二维码支付：pay() 显示 QRCodeDialog(下单、二维码、等待支付结果推送)
 */
public class InitiaPaySDKIml implements InitiaPaySDK, InitiaPayHelper {

    @Override
    public boolean init(Context context) {
        return true;
    }

    @Override
    public InitiaPayHelper getPayHelper() {
        return this;
    }

    @Override
    public boolean pay(Map<String, Object> params, Activity activity, InitiaPayResultCallBack initiaPayResultCallBack) {
        new QRCodeDialog(params, activity, initiaPayResultCallBack).show();
        // Always true once the dialog is shown; the payment outcome goes to the callback handed to
        // the dialog.
        return true;
    }
}
