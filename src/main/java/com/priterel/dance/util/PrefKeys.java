package com.priterel.dance.util;

/**
 * 本地存储(sp_dance)的键
 */
public class PrefKeys {
    /** 免费次数所属日期(yyyy-MM-dd) */
    public static final String KEY_FREE_DATE = "free_date";
    /** 当天已用的免费播放次数 */
    public static final String KEY_FREE_COUNT = "free_count";
}
