/*
 * Builds an 18-character number from a month-to-millisecond timestamp (13 digits, no year)
 * followed by a zero-padded random value from 00000 to 99999.
 */
package com.jalvario.schoolinhand.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 字符串工具
 */
public class StringUtils {

    /** 唯一编号：时间加随机数 */
    public static String getOutTradeNo() {
        String time = new SimpleDateFormat("MMddHHmmssSSS", Locale.CHINA).format(new Date());
        return time + String.format(Locale.CHINA, "%05d", new Random().nextInt(100000));
    }
}
