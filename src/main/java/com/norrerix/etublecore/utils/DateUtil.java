/*
 * Shared SimpleDateFormat instances, in the default locale and time zone, turn epoch seconds into
 * text and text into epoch seconds. parseTime accepts several input shapes and yields 0 on
 * failure. getDateOfTreatment therefore formats the epoch for unreadable input instead of failing.
 */
package com.norrerix.etublecore.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description:时间格式工具类
 */
public class DateUtil {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static final SimpleDateFormat JUST_DATE_HAVE_CONNECTOR = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());

    public static final SimpleDateFormat HH_MM_SS = new SimpleDateFormat(
            "HH:mm:ss", Locale.getDefault());
    /**
     * Digits only, fourteen characters: year, month, day, hour, minute, second.
     */
    public static final SimpleDateFormat TIME_WHOLE = new SimpleDateFormat(
            "yyyyMMddHHmmss", Locale.getDefault());

    /**
     * 把各种格式的时间转换为长整型时间，无法解析时返回0
     */
    private static long parseTime(String times) {
        // Tries, in order, a raw number, "yyyy-MM-dd HH:mm:ss", then "HH:mm:ss"; 0 when all fail.
        // The result is in seconds, as callers treat it.
        long seconds = 0;
        try {
            seconds = Long.parseLong(times);
        } catch (Exception e) {
            try {
                seconds = DATE_FORMAT.parse(times).getTime() / 1000;
            } catch (Exception e2) {
                try {
                    // A time-only string is read as a time on the epoch day in the default time
                    // zone.
                    seconds = HH_MM_SS.parse(times).getTime() / 1000;
                } catch (Exception e3) {
                    seconds = 0L;
                }
            }
        }
        return seconds;
    }

    /**
     * Returns the epoch second of local midnight today, not of the current moment.
     */
    public static long currentTime() {

        return HealthyUtil.getTenLongTimeWithDay(0);
    }

    /**
     * 使该时间成为日期格式
     *
     * @param timeString 时间
     * @param simple     传入对象
     */
    public static String getDateOfTreatment(String timeString, SimpleDateFormat simple) {
        String dateTime = null;
        try {
            // Unparseable text yields 0 here, so the result is the formatted epoch. Null comes
            // only when formatting itself throws.
            Long times = parseTime(timeString);
            // Input is taken as seconds, e.g. 1500000000 becomes 1500000000000 ms.
            Long time_ = times * 1000;
            Date date = new Date(time_);
            dateTime = simple.format(date);
        } catch (Exception e) {

        }

        return dateTime;
    }

    public static long getDateToString(String time, SimpleDateFormat formatter) {
        Date d = new Date();
        try {
            // On a parse failure d keeps the current time, so the method then returns now in
            // seconds.
            d = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long last = d.getTime() / 1000;
        return last;
    }
}
