/*
 * Converts hexadecimal cent amounts into yuan, as a float or as two-decimal text. It also turns a
 * yuan amount into an eight-character hex cent string. Every method runs inside the same LOCK
 * monitor, so calls from different threads run one at a time.
 */
package com.norrerix.etublecore.utils;

import java.math.BigDecimal;
import java.util.Locale;

import org.solsavia.components.util.HexDump;

/**
 * Description:关于金钱的处理工具
 */
public class MoneyParseUtil {
    /**
     * Zero-length array used only as a monitor object.
     */
    private static final Object[] LOCK = new Object[0];
    /**
     * 处理金钱通过10进制来操作，保存两位小数
     */
    public static String balanceParseDecimal(String initSig) {

        synchronized (LOCK) {
            //指定使用十六进制来操作的参数
            int balanceInt = Integer.parseInt(initSig, 16);
            float balanceFloat = (float) balanceInt;
            balanceFloat = balanceFloat / 100;
            String result = DataUtil.parseDou(balanceFloat);
            return result;
        }
    }

    /**
     * 十六进制金额转换为以元为单位的数值
     */
    public static float balanceParseFloatDecimal(String initSig) {

        synchronized (LOCK) {
            //指定使用十六进制来操作的参数
            int balanceInt = Integer.parseInt(initSig, 16);
            float balanceFloat = (float) balanceInt;
            return balanceFloat / 100;
        }
    }

    /**
     * 截取"9000"之前的十六进制金额，转换为以元为单位的数值
     */
    public static float balanceSpareFloatAndParseDecimal(String initSig) {
        synchronized (LOCK) {
            // The amount is what comes before the trailing "9000" status word, which may also
            // occur inside the amount; without it substring throws.
            int statusIndex = initSig.lastIndexOf("9000");
            String balanceInfo = initSig.substring(0, statusIndex);
            int balanceInt = Integer.parseInt(balanceInfo, 16);
            float balanceFloat = (float) balanceInt;
            return balanceFloat / 100;
        }
    }

    /**
     * 截取"9000"之前的十六进制金额，保存两位小数
     */
    public static String balanceSpareAndParseDecimal(String initSig) {
        synchronized (LOCK) {
            int statusIndex = initSig.lastIndexOf("9000");
            // E.g. "000027109000" cuts to "00002710", 10000 cents, giving "100.00".
            String balanceInfo = initSig.substring(0, statusIndex);
            int balanceInt = Integer.parseInt(balanceInfo, 16);
            float balanceFloat = (float) balanceInt;
            balanceFloat = balanceFloat / 100;
            String balanceStr = DataUtil.parseDou(balanceFloat);
            return balanceStr;
        }
    }

    /**
     * 充值金钱转换成十六进制
     */
    public static String rechargeMoneyHex(String money) {
        synchronized (LOCK) {
            //转为分
            BigDecimal nMoney = new BigDecimal(money);
            BigDecimal cent = new BigDecimal(100);
            nMoney = nMoney.multiply(cent);
            String balanceSig = "";
            //分转十六进制
            balanceSig = HexDump.toHexString(nMoney.intValue())
                    .toUpperCase(Locale.getDefault());
            //高位补零
            int nZero = 8 - balanceSig.length();
            // Pads on the left to eight characters. A hex string of eight or more characters gets
            // no padding, since nZero is then zero or negative.
            StringBuffer bufMac1 = new StringBuffer();
            for (int i = 0; i < nZero; i++) {
                bufMac1.append("0");
            }
            bufMac1.append(balanceSig);
            balanceSig = bufMac1.toString();
            return balanceSig;
        }
    }

}
