package com.norrerix.etublecore.business.recharge;

/**
 * Card commands for a recharge. Each command returns its card response, parsed or marked as
 * unknown.
 */
public interface IRecharge {
    /**
     * 校验PIN码
     *
     * @return boolean
     */
    boolean checkPinCode();

    /**
     * 获取卡内部ID
     *
     * @return String 卡内部ID
     */
    String getCardNumberInner();

    /**
     * 获取充值余额
     *
     * @return 格式化后的充值余额
     */
    String getRechargeBalance();

    /**
     * 充值命令初始化
     *
     * @param amount 充值金额
     * @return 充值交易序号, 卡返回值
     */
    String initRecharge(String amount);

    /**
     * 消费命令初始化
     * 联机PBOC消费准备命令
     *
     * @param amount 消费金额
     * @return 联机交易序号, 卡返回值
     */
    String initConsumption(String amount);

    /**
     * 获取 伪随机数
     *
     * @return String 伪随机数
     */
    String getPseudoRandomNo();

    /**
     * 复合钱包充值, 联机PBOC复合钱包充值命令
     *
     * @param amount 充值金额
     * @param mac1   初始化充值返回的Mac1
     * @return 复合钱包充值结果
     */
    String load(String amount, String mac1);

    /**
     * 获取 Mac1
     *
     * @return String Mac1
     */
    String getMac1();

    /**
     * 获取有效截止日期
     *
     * @return 有效截止日期
     */
    String getValidityDate();
}
