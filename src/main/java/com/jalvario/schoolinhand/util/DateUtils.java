/*
 * Formats the current day or instant with SimpleDateFormat and turns a "yyyy-MM-dd HH:mm:ss"
 * timestamp into a relative label. Each call builds a new formatter.
 */
package com.jalvario.schoolinhand.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /** 今天，如 2015-03-05 */
    public static String currentTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** 现在，如 2015-03-05 14:05:00 */
    public static String nowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** 距今多久：刚刚、N分钟前、N小时前、N天前，更早的显示日期 */
    public static String fromToday(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return time;
        }
        // Whole minutes elapsed, truncated: 125 minutes gives 125/60 = 2 hours, and 2880 minutes
        // gives 2 days; a future time yields negative minutes and takes the first branch.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        // From 30 days on, only the first ten characters, the yyyy-MM-dd part, are kept.
        return time.substring(0, 10);
    }
}
