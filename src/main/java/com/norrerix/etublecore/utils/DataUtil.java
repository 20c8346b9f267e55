/*
 * Converts between text and numbers: two-decimal formatting, a regular-expression numeric check,
 * and parsers that fall back to 0 on empty or unusable input.
 */
package com.norrerix.etublecore.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Description: 根据指定数据类型提取对应的数据
 */
public class DataUtil {

    /**
     * 格式化为保留两位小数的字符串
     *
     * @param amount 数值
     */
    public static String parseDou(double amount) {
        // "#.00" prints no leading zero below 1, so 0.5 gives ".50", which the next check turns
        // into "0.50".
        DecimalFormat format = new DecimalFormat("#.00");
        String parTime = format.format(amount);
        if (parTime.substring(0, 1).equals(".")) {
            parTime = "0" + parTime;
        }
        return parTime;
    }

    /**
     * @Title<isNumeric>
     * @Description:用于判断是否为数字
     */
    public static boolean isNumeric(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        boolean isNum = false;
        // Only whole-string matches count.
        String pattern = "[1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|[0-9]\\d*";
        // Accepts "12", "12.", "007" and "0.5". Rejects "-1", ".5" and "0.0", since a value
        // starting "0." needs a nonzero digit.
        isNum = Pattern.matches(pattern, id);
        return isNum;
    }

    /**
     * @Title<getDouble>
     * @Description:用于解析double形式的数据
     */
    public static double getDouble(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        } else {
            // Text that isn't a number makes Double.valueOf throw NumberFormatException to the
            // caller.
            return Double.valueOf(content);
        }
    }

    /**
     * @Title<getInteger>
     * @Description:用于拿到Integer类型的数据
     */
    public static int getInteger(String content) {
        // isNumeric accepts decimals like "1.5", which are no integer and give 0 too.
        if (isNumeric(content)) {
            try {
                // Digits beyond int range, e.g. "3000000000", throw here and give 0.
                return Integer.valueOf(content);
            } catch (NumberFormatException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * @Title<getString>
     * @Description:用于拿到String类型的数据
     */
    public static String getString(int resouceId) {
        // Returns only the decimal text of the number, e.g. 42 gives "42"; no resource is read.
        return String.valueOf(resouceId);
    }

}
