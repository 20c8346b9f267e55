package com.norrerix.etublecore.utils;

/**
 * Description:交通卡的信息提取
 */
public class CardUtils {

    /**
     * 提取随机数
     */
    public static String parsePseudoRandomNumber(String initSig) {
        //随机数[16,24]
        return initSig.substring(16, 24);
    }

    /**
     * 提取卡内余额
     */
    public static String parseBalance(String initSig) {
        //卡内余额[0,8]
        return MoneyParseUtil.balanceParseDecimal(initSig.substring(0, 8));
    }

    /**
     * 提取联机交易序号
     */
    public static String parseOnlineTranNumber(String initSig) {
        //联机交易序号[0,4]
        return initSig.substring(0, 4);
    }

    /**
     * 脱机交易序号（用于IC卡充值）
     */
    public static String parseRechargeTranNumber(String initSig) {
        //脱机交易序号（用于IC卡充值） [8,12]
        return initSig.substring(8, 12);
    }

    /**
     * 卡带IC卡区的交易序号
     */
    public static String parseRechargeConsumptionNumber(String initSig) {
        //[8,12]
        return initSig.substring(8, 12);
    }

    /**
     * TAC_PSAM卡脱机交易证据
     */
    public static String parseTac(String initSig) {
        //TAC_PSAM卡脱机交易证据 [0,8]
        return initSig.substring(0, 8);
    }

    /**
     * TAC_PSAM卡MAC1
     */
    public static String parseMAC1(String initSig) {
        //MAC1 [24,32]
        return initSig.substring(24, 32);
    }

    /**
     * 逻辑卡号
     */
    public static String parseCardWithinNumber(String initSig) {
        //逻辑卡号  [8,16]
        return initSig.substring(8, 16);
    }

    /**
     * 物理卡号(ic卡号)
     */
    public static String parseCardNumber(String initSig) {
        //物理卡号 [21,40]
        return initSig.substring(21, 40);
    }

    /**
     * 有效截至日期
     */
    public static String parseValidityDate(String initSig) {
        //有效截至日期  [48,56]
        return initSig.substring(48, 56);
    }
}
