/*
 * Mutable holder for year, month and day in which the month is 1-based; the no-argument
 * constructor converts Calendar's 0-based month by adding 1.
 */
package com.jalvario.schoolinhand.modules.news.caleandar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日历中的一天；无参构造为今天，toString 如 2015-03-05(与 DateUtils.currentTime 同样格式)
 */
public class CustomDate implements Serializable {
    private static final long serialVersionUID = 1L;

    public int year;
    public int month;
    public int day;

    public CustomDate() {
        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Has no range checks and stores the values as given, so callers must pass a valid 1-based
     * month.
     */
    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String toString() {
        // Zero-pads to four, two and two digits, so month 3 and day 5 print as 03 and 05.
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
    }
}
