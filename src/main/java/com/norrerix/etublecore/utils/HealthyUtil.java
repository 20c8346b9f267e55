/*
 * Computes local-midnight epoch seconds for a day counted back from today, and formats a sleep
 * count as hours with two decimals.
 */
package com.norrerix.etublecore.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Description: 健康数据相关工具
 */
public class HealthyUtil {

    /**
     * 处理距离今天day天的10位时间戳
     *
     * @param day 0就是今天，1就是昨天，依此类推
     */
    public static long getTenLongTimeWithDay(int day) {
        long recordTime = 0;
        long currentTime = System.currentTimeMillis();
        // day * 86400 is computed in int before the L widens it, so day above 24855 overflows.
        long dayTime = day * 24 * 60 * 60 * 1000L;

        try {
            Date date = new Date(currentTime - dayTime);
            // Formatting to yyyy-MM-dd and parsing back drops the time of day; e.g. day 1 gives
            // the start of yesterday.
            String temp = DateUtil.JUST_DATE_HAVE_CONNECTOR.format(date);
            // 补全10位
            recordTime = DateUtil.JUST_DATE_HAVE_CONNECTOR.parse(temp)
                    .getTime() / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return recordTime;
    }

    /**
     * 把获得到数据解析成睡眠的时间,保留两位小数点
     */
    public static String parseSleepData(int data) {

        // Each unit is 15 minutes, e.g. 6 becomes 90 minutes and "1.50" hours.
        data = data * 15;
        double time = data / 60.0;
        DecimalFormat format = new DecimalFormat("#.00");
        String parTime = format.format(time);
        if (parTime.substring(0, 1).equals(".")) {
            parTime = "0" + parTime;
        }
        return parTime;
    }

}
