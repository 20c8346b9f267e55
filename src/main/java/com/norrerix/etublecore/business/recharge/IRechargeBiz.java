/*
 * Two-step recharge contract implemented by BaseRecharge, whose getters return the values that
 * prepareRecharge and createRecharge stored.
 */
package com.norrerix.etublecore.business.recharge;

import java.math.BigDecimal;

public interface IRechargeBiz {

    /**
     * 充值
     */
    void prepareRecharge(String amount);

    void createRecharge();

    BigDecimal getAmount();

    String getRechargeSeq();

    String getConsumptionSeq();

    String getPseudoRandNo();

    String getMAC1();

    String getInAliasCode();

    String getInPsgnCode();

    String getEdbalance();

    String getValidDate();

}
