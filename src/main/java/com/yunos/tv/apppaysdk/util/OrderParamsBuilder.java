/*
 * Turns order request objects into flat string maps keyed by server field names, leaving out
 * fields that are null or empty. Both order builders finish by calling addExtraInfo. It reads the
 * name and price already placed in the map and folds them, together with the tracking base
 * parameters and app configuration, into one JSON string stored under "extra".
 */
package com.yunos.tv.apppaysdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.yunos.tv.apppaysdk.business.parameters.CancelMonthlyOrderParams;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;
import com.yunos.tv.apppaysdk.config.AppConfig;
import com.yunos.tv.apppaysdk.ut.UtBaseParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 构造订单参数的类
 * 
 */
public class OrderParamsBuilder {

    /**
     * 构建 创建订单需要的参数
     */
    public static Map<String, String> buildCreateOrderParams(CreateOrderParams params){
        Map<String,String> map = new HashMap<String, String>();

        if(!TextUtils.isEmpty(params.getOrderNo())) map.put("order_no",params.getOrderNo());
        if(!TextUtils.isEmpty(params.getBuyer()))map.put("buyer",params.getBuyer());
        if(!TextUtils.isEmpty(params.getPrice()))map.put("price",params.getPrice());
        if(!TextUtils.isEmpty(params.getRealPrice()))map.put("real_price",params.getRealPrice());
        if(!TextUtils.isEmpty(params.getProductId()))map.put("product_id",params.getProductId());
        if(!TextUtils.isEmpty(params.getProductName()))map.put("product_name",params.getProductName());
        if(!TextUtils.isEmpty(params.getCallbackUrl()))map.put("callback_url",params.getCallbackUrl());
        // order_type is written unconditionally, so it is present even when every optional field
        // was skipped.
        map.put("order_type",String.valueOf(params.getOrderType()));
        addExtraInfo(map);
        return map;
    }

    /**
     * 添加创建订单需要的额外信息
     */
    public static void addExtraInfo(Map<String, String> map) {

        Map<String,String> extraMap = new HashMap<String, String>();
        // Base params go in first, so on a shared key the appkey, package_name and product entries
        // put after them win.
        extraMap.putAll(UtBaseParams.getBaseParams());
        extraMap.put("appkey",AppConfig.appKey);
        extraMap.put("package_name", AppConfig.packageName);
        // This must run after the fields are in the map. The cancel path never puts a price, so
        // product_price gets a null value there.
        extraMap.put("product_name",map.get("product_name"));
        extraMap.put("product_price",map.get("price"));
        if(!TextUtils.isEmpty(map.get("real_price")))extraMap.put("product_real_price",map.get("real_price"));
        String extraJson = "";
        try {
            // If serialization throws, the exception is swallowed and extra stays empty, so the
            // map is sent without an "extra" key.
            extraJson = new Gson().toJson(extraMap);
        } catch (Exception e) {}
        if(!TextUtils.isEmpty(extraJson)) map.put("extra", extraJson);

    }

    public static Map<String, String> buildOrderNoParams(String orderNo) {
        Map<String,String> map = new HashMap<String, String>();
        // An empty or null order number yields an empty map.
        if(!TextUtils.isEmpty(orderNo))map.put("order_no",orderNo);
        return map;

    }

    public static Map<String, String> buildCancelMonthlyOrderParams(CancelMonthlyOrderParams params) {
        Map<String,String> map = new HashMap<String, String>();
        if(!TextUtils.isEmpty(params.getOrderNo()))map.put("order_no",params.getOrderNo());
        if(!TextUtils.isEmpty(params.getBuyer()))map.put("buyer",params.getBuyer());
        if(!TextUtils.isEmpty(params.getProductId()))map.put("product_id",params.getProductId());
        if(!TextUtils.isEmpty(params.getProductName()))map.put("product_name",params.getProductName());
        if(!TextUtils.isEmpty(params.getCallbackUrl()))map.put("callback_url",params.getCallbackUrl());
        if(!TextUtils.isEmpty(params.getOriginalOrderNo()))map.put("original_order_no",params.getOriginalOrderNo());
        map.put("order_type",String.valueOf(params.getOrderType()));

        addExtraInfo(map);
        return map;
    }

}
