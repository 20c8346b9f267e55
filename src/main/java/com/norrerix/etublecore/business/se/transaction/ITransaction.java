/*
 * Declares the card operations that BaseTransaction implements, along with the command keys it
 * passes to BleHandler.native_getBleSeCmdByZone to fetch each command's hex string.
 */
package com.norrerix.etublecore.business.se.transaction;

import com.norrerix.etublecore.business.se.ISeBiz;

public interface ITransaction extends ISeBiz {
    String CMD_CHECK_PIN_CODE = "check_pin_code";
    String CMD_GET_BALANCE = "get_balance";
    String CMD_GET_CARD_NUMBER = "get_card_number";
    String CMD_GET_CARD_NUMBER_INNER = "get_card_number_inner";
    String CMD_GET_TRANS_RECORD = "get_trans_record";
    String CMD_INIT_CONSUMPTION = "init_consumption";
    String CMD_INIT_RECHARGE = "init_recharge";
    /**
     * The key for load() is "write_card", not a name matching the constant.
     */
    String CMD_LOAD = "write_card";
    String CMD_SELECT_ELECTRIC_WALLET = "select_electric_wallet";
    String CMD_SELECT_PAYMENT_SYSTEM_CATALOG = "select_payment_system_catalog";

    boolean  checkPinCode();
    String getBalance();
    String getCardNumber();
    String getCardNumberInner();
    String getTransRecord(int count);
    String initConsumption(String uniqueValue);
    String initRecharge(String rechargeMoney);
    String load(String encryptedData, String serverTime);
}
