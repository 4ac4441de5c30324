package com.priterel.dance.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，日期格式 yyyy-MM-dd
 */
public class DateUtil {

    /**
     * A new SimpleDateFormat on each call, since that class is not thread-safe and should not be
     * shared.
     */
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /**
     * date 是否为今天；空串不是今天
     */
    public static boolean isToday(String date) throws ParseException {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        DateFormat format = getDateFormat();
        // Parsing and then formatting again normalises the input, so a value without leading zeros
        // still matches today's padded form; unparseable text throws ParseException.
        return format.format(format.parse(date)).equals(format.format(new Date()));
    }
}
