/*
 * Three mutable static account strings shared across the app, each empty until assigned.
 */
package com.priterel.dance.device;

/**
 * 设备上的业务账号，由 DeviceInfoInit.init 填写；没有时为空串
 */
public class AppDefaults {
    public static String primaryAccount = "";
    public static String secondaryAccount = "";
    public static String tertiaryAccount = "";
}
