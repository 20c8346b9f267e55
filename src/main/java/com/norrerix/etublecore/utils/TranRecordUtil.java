/*
 * Turns hexadecimal transaction records into TranRecordBean objects. getRecord runs three steps in
 * order. spaceString splits the record into two-character byte tokens, parseRecordStr reads
 * amount, type and timestamp from 25-token blocks into a "recond=" text, and parseRecord splits
 * that text into the bean. getBJRecordStr reads a second, unspaced layout by fixed character
 * offsets and appends the bean to the caller's list.
 */
package com.norrerix.etublecore.utils;

import android.text.TextUtils;

import com.norrerix.etublecore.business.recharge.TranRecordBean;

import java.util.ArrayList;

import org.solsavia.components.logger.LogUtil;

/**
 * @Title:TranRecordUtil
 */
public class TranRecordUtil {

    /**
     * 取得交易的记录
     *
     * @param record 交易字符串
     */
    public static TranRecordBean getRecord(String record) {

        record = spaceString(record, 2);

        record = parseRecordStr(record);

        return parseRecord(record);
    }

    /**
     * 空格分隔
     */
    private static String spaceString(String s, int len) {
        // Cuts s into len-character groups joined by spaces, keeping whatever is left after the
        // last full group as the final token. E.g. "ABCDE" with len 2 gives "AB CD E", and a
        // string shorter than len throws.
        StringBuilder sb = new StringBuilder();
        for (int i = 0, strLen = s.length(); i < strLen; ) {
            if (strLen - i <= len * 2) {
                sb.append(s.substring(i, i + len)).append(" ");
                sb.append(s.substring(i + len));
                break;
            } else {
                sb.append(s.substring(i, i + len)).append(" ");
            }
            i += len;
        }
        return sb.toString();
    }

    /**
     * 根据记录字符 得到交易金额，交易日期，交易类型
     *
     * @param record 交易记录
     */
    private static String parseRecordStr(String record) {

        LogUtil.v("record=" + record);
        String val = "";
        String[] temp = record.split(" ");
        // The last two tokens 6A 83 or 6A 82 are taken as a status with no record, giving
        // "recond=6A83" or "recond=6A82".
        if (temp[temp.length - 2].equals("6A")
                && (temp[temp.length - 1].equals("83") || temp[temp.length - 1]
                .equals("82"))) {
            val = "recond=" + temp[temp.length - 2]
                    + temp[temp.length - 1];
        } else {
            // Each record spans 25 tokens. Tokens 5 to 8 hold the hex amount in cents and 9 the
            // type; 16 and 17 hold the year, followed by month, day, hour, minute and second.
            // Fewer than 25 tokens leaves val empty.
            for (int i = 0; i < temp.length / 25; i++) {

                String value = temp[5 + i * 25] + temp[6 + i * 25]
                        + temp[7 + i * 25] + temp[8 + i * 25];
                double dValue = getValue(value);

                // Output shape is "recond=<index> <type> <amount> <yyyy-MM-dd> <HH:mm:ss>", the
                // five space-separated fields parseRecord expects.
                val = "recond=" + i + " "// 条数
                        // 指示信息
                        + temp[9 + i * 25] + " "
                        // 交易金额
                        + DataUtil.parseDou(dValue) + " "
                        // 日期时间
                        + temp[16 + i * 25] + temp[17 + i * 25] + "-"
                        + temp[18 + i * 25] + "-"
                        + temp[19 + i * 25] + " "
                        + temp[20 + i * 25] + ":"
                        + temp[21 + i * 25] + ":"
                        + temp[22 + i * 25];
            }
        }
        return val;
    }

    /**
     * 取交易数据
     */
    public static TranRecordBean parseRecord(String record) {

        TranRecordBean tranRecordBean = null;

        try {

            // Anything not starting with "recond", including the empty text from a short record,
            // gives null.
            if (record.startsWith("recond")) {

                String[] values = record.split("=");
                if (values.length != 2) {
                    return null;
                }
                String value = values[1];

                // Both no-record statuses, 6A83 and 6A82, give null.
                if (!value.equals("6A83") && !value.equals("6A82")) {

                    tranRecordBean = new TranRecordBean();

                    String result[] = value.split(" ");

                    // A split into other than five fields returns a bean whose fields are unset.
                    if (result != null && result.length == 5) {

                        tranRecordBean.amount = result[2];

                        tranRecordBean.time = result[3] + " " + result[4];

                        // A date of 0000-00-00 gives null instead of a bean.
                        if (!TextUtils.isEmpty(tranRecordBean.time) && tranRecordBean.time.startsWith("0000-00-00")) {
                            return null;
                        }

                        if (!TextUtils.isEmpty(result[1])) {
                            // Type 02 marks a recharge and 09 a payment; any other type leaves
                            // isRecharge at its default.
                            if ("02".equals(result[1])) {
                                tranRecordBean.isRecharge = true;
                            } else if ("09".equals(result[1])) {
                                tranRecordBean.isRecharge = false;
                            }
                        }
                    }

                }
            }


        } catch (Exception e) {
        }
        // Any exception is swallowed, so the return holds whatever was built before it, or null.
        return tranRecordBean;
    }

    /**
     * 十六进制金额转换为以元为单位的数值
     */
    private static float getValue(String value) {

        // "000003E8" parses to 1000 and returns 10.0; a value above 7FFFFFFF throws.
        String strvalue = String.valueOf(Integer.parseInt(value, 16));

        return Float.parseFloat(strvalue) / 100;
    }

    /**
     * 这是北京市电子钱包的方法
     *
     * @param arrayList 解析出的交易记录添加到此列表
     * @param recordStr 0186 000204 0000001B 061500 392FE0 21 1009 20171025 184237 02
     */
    public static void getBJRecordStr(ArrayList<TranRecordBean> arrayList, String recordStr) {

        // Character offsets within the unspaced record, e.g. the sample gives amount "0000001B",
        // type "06", date "2017-10-25 18:42:37".
        String tranMoney = recordStr.substring(10, 18);
        // The record needs at least 50 characters or substring throws.
        String tranType = recordStr.substring(18, 20);
        String tranDate = recordStr.substring(36, 40) + "-" + recordStr.substring(40, 42) + "-" + recordStr.substring(42, 44) + " " +
                recordStr.substring(44, 46) + ":" + recordStr.substring(46, 48) + ":" + recordStr.substring(48, 50);

        TranRecordBean tranRecordBean = new TranRecordBean();
        // The sample's "0000001B" is 27 cents, giving "0.27".
        tranRecordBean.amount = String.valueOf(getValue(tranMoney));
        tranRecordBean.time = tranDate;

        // Type 06 counts as a payment and anything else as a recharge.
        if ("06".endsWith(tranType)) {
            tranRecordBean.isRecharge = false;
        } else {
            tranRecordBean.isRecharge = true;
        }

        arrayList.add(tranRecordBean);
    }
}
