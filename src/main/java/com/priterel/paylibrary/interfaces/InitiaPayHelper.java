/*
 * Starts a payment from an Activity with a parameter map and reports the outcome through an
 * InitiaPayResultCallBack; it also declares two status codes.
 */
package com.priterel.paylibrary.interfaces;

import android.app.Activity;

import java.util.Map;

public interface InitiaPayHelper {
    int PAY_SUCCESS = 100;
    int PAY_FAILED = 200;

    boolean pay(Map<String, Object> params, Activity activity, InitiaPayResultCallBack initiaPayResultCallBack);
}
