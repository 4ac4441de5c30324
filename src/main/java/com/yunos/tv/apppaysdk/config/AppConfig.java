/*
 * Holds four public static mutable strings, each initialised empty.
 */
package com.yunos.tv.apppaysdk.config;

public class AppConfig {

    public static String keyA = "";
    public static String keyB = "";
    public static String keyC = "";
    public static String keyD = "";
}
