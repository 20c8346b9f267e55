/*
 * Drives a card recharge over the secure element. Each card query calls the superclass command and
 * then reads the raw response by its status suffix: it parses on SUCCEED, returns UNKNOWN on FAIL,
 * and returns null on any other suffix or on an exception, which is only logged. prepareRecharge
 * and createRecharge chain these calls and cache the results in fields for the IRechargeBiz
 * getters. Two raw responses are kept as shared state. rechargeTranInfoRaw from initRecharge feeds
 * getMac1 and getPseudoRandomNo, and cardNumberRaw from getCardNumber feeds getValidityDate, so
 * those readers throw IllegalArgumentException if called first.
 */
package com.norrerix.etublecore.business.recharge;

import android.text.TextUtils;

import com.norrerix.etublecore.business.IGarriRa;
import com.norrerix.etublecore.business.se.transaction.BaseTransaction;
import com.norrerix.etublecore.utils.CardUtils;
import com.norrerix.etublecore.utils.MoneyParseUtil;

import java.math.BigDecimal;

import org.solsavia.components.logger.LogUtil;

public abstract class BaseRecharge extends BaseTransaction implements IRecharge, IRechargeBiz {

    /**
     * Set by initRecharge and parsed again, without a new card command, by getMac1 and
     * getPseudoRandomNo; a later initRecharge replaces it.
     */
    private String rechargeTranInfoRaw; // init Recharge Response String
    /**
     * Set by getCardNumber; getValidityDate parses the validity date out of this same response.
     */
    private String cardNumberRaw; // getCardNumber Response String

    private BigDecimal amount; // the amount to be recharged
    private String inAliasCode; // card number
    private String inPsgnCode; // card inner number
    private String edBalance; // card balance as hex
    private String validityDate;  // the validity date of card
    private String rechargeSeq; // the recharge transaction sequence  after initialising a recharge
    private String consumptionSeq; // the consumption transaction sequence  after initialising a consumption, language of Chinese: 联机交易序号
    private String pseudoRandomNo; // 伪随机数
    private String mac1; // 充值 mac1

    protected BaseRecharge(IGarriRa bleInc) {
        super(bleInc);
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public String getRechargeSeq() {
        return rechargeSeq;
    }

    @Override
    public String getConsumptionSeq() {
        return consumptionSeq;
    }

    @Override
    public String getPseudoRandNo() {
        return pseudoRandomNo;
    }

    @Override
    public String getMAC1() {
        return mac1;
    }

    @Override
    public String getInAliasCode() {
        return inAliasCode;
    }

    @Override
    public String getInPsgnCode() {
        return inPsgnCode;
    }

    @Override
    public String getEdbalance() {
        return edBalance;
    }

    @Override
    public String getValidDate() {
        return validityDate;
    }

    @Override
    public void prepareRecharge(String amount) {

        // Preparation refuses to talk to the card unless the SE is powered on; the check runs
        // before any field is changed.
        if (!isSePowerOn()) {
            throw new IllegalArgumentException("Can't read CardNumber and check the SE channel state being opened.");
        }

        // A null or empty amount becomes "0", so the recharge is initialised for zero; a
        // non-numeric string makes the BigDecimal constructor throw NumberFormatException before
        // any card command is sent.
        if (TextUtils.isEmpty(amount)) {
            amount = "0";
        }
        this.amount = new BigDecimal(amount);
        // initRecharge must run first because it stores rechargeTranInfoRaw, which the
        // pseudo-random number and MAC1 steps below parse. It receives the amount string itself,
        // for example "12.5", not the BigDecimal.
        LogUtil.v("amount: " + this.amount);

        // 1. recharge
        this.rechargeSeq = initRecharge(amount);
        LogUtil.v("rechargeDealSeq: " + this.rechargeSeq);

        // 2. consumption
        this.consumptionSeq = initConsumption("0");
        // The consumption init always uses amount "0" and sends a separate command that does not
        // overwrite rechargeTranInfoRaw.
        LogUtil.v("consumptionDealSeq: " + this.consumptionSeq);

        // pseudo random number and mac1
        pseudoRandomNo = getPseudoRandomNo();
        LogUtil.v("pseudoRandomNo: " + pseudoRandomNo);

        // Like the pseudo-random number above, MAC1 is parsed from the stored init-recharge
        // response rather than from a new card command, so a FAIL status there yields UNKNOWN for
        // both.
        mac1 = getMac1();
        LogUtil.v("mac1: " + mac1);

    }

    @Override
    public void createRecharge() {

        if (!isSePowerOn()) {
            throw new IllegalArgumentException("Can't read CardNumber and check the SE channel state being opened.");
        }

        // getCardNumber must come before getValidityDate below: it stores cardNumberRaw, without
        // which getValidityDate throws.
        this.inAliasCode = getCardNumber();
        LogUtil.v("inAliasCode: " + this.inAliasCode);

        // 手机卡内部ID
        inPsgnCode = getCardNumberInner();
        LogUtil.v("inPsgnCode: " + inPsgnCode);

        // 卡内余额, 转为十六进制
        try {
            // getRechargeBalance sends its own balance query; if the hex conversion throws, only a
            // warning is logged and edBalance keeps its previous value, null on the first call.
            edBalance = MoneyParseUtil.rechargeMoneyHex(getRechargeBalance());
            LogUtil.v("edBalance: " + edBalance);
        } catch (Exception e) {
            LogUtil.w(e.toString());
        }

        // 有效截止日期
        validityDate = getValidityDate();
        LogUtil.v("validityDate: " + validityDate);
    }

    @Override
    public final String getBalance() {
        // On SUCCEED the balance response is parsed to a decimal string by MoneyParseUtil, whereas
        // getRechargeBalance parses the same command's response with CardUtils.
        final String balanceResponse = super.getBalance();
        String balance = null;

        // A null response makes endsWith throw inside this try, so the method returns null instead
        // of propagating the error.
        try {
            if (balanceResponse.endsWith(SUCCEED)) {
                balance = MoneyParseUtil.balanceSpareAndParseDecimal(balanceResponse);
            } else if (balanceResponse.endsWith(FAIL)) {
                balance = UNKNOWN;
            }

            LogUtil.v("balance: " + balance);

        } catch (Exception e) {
            // Test mode logs the full exception as an error; otherwise only its string form is
            // logged as a warning, and the result stays null either way.
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }

        return balance;
    }

    @Override
    public final String getCardNumber() {
        // Stored before parsing, so getValidityDate can reuse this response even when parsing the
        // card number fails.
        this.cardNumberRaw = super.getCardNumber();
        LogUtil.v("cardNumberRaw: " + this.cardNumberRaw);

        String cardNumber = null;
        try {
            if (cardNumberRaw.endsWith(SUCCEED)) {
                cardNumber = CardUtils.parseCardNumber(cardNumberRaw);
            } else if (cardNumberRaw.endsWith(FAIL)) {
                cardNumber = UNKNOWN;
            }

            LogUtil.v("cardNumber: " + cardNumber);

        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }

        return cardNumber;
    }

    @Override
    public final String getCardNumberInner() {
        final String cardNumberInnerResponse = super.getCardNumberInner();
        String cardWithinNumber = null;

        try {
            if (cardNumberInnerResponse.endsWith(SUCCEED)) {
                cardWithinNumber = CardUtils.parseCardWithinNumber(cardNumberInnerResponse);
            } else if (cardNumberInnerResponse.endsWith(FAIL)) {
                cardWithinNumber = UNKNOWN;
            }

            LogUtil.v("cardNumberInner: " + cardWithinNumber);

        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }

        return cardWithinNumber;
    }

    @Override
    public final String initConsumption(String amount) {
        // Unlike initRecharge, the raw response is not kept; only the parsed sequence number is
        // returned.
        final String consumptionInfoRaw = super.initConsumption(amount);
        String consumptionInfo = null;

        try {
            if (consumptionInfoRaw.endsWith(SUCCEED)) {
                consumptionInfo = CardUtils.parseRechargeConsumptionNumber(consumptionInfoRaw);
            } else if (consumptionInfoRaw.endsWith(FAIL)) {
                consumptionInfo = UNKNOWN;
            }

            LogUtil.v("consumptionInfo: " + consumptionInfo);

        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }

        return consumptionInfo;
    }

    @Override
    public final String getMac1() {
        // Requires a prior initRecharge; no card command is sent, and MAC1 is parsed from that
        // stored response.
        if (rechargeTranInfoRaw == null) {
            throw new IllegalArgumentException("rechargeTranInfoRaw is null");
        }

        String mac1 = null;

        try {
            if (rechargeTranInfoRaw.endsWith(SUCCEED)) {
                mac1 = CardUtils.parseMAC1(rechargeTranInfoRaw);
            } else if (rechargeTranInfoRaw.endsWith(FAIL)) {
                mac1 = UNKNOWN;
            }

            LogUtil.v("mac1: " + mac1);

        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }

        return mac1;
    }

    @Override
    public final String getPseudoRandomNo() {
        // Same precondition as getMac1; the pseudo-random number comes from the same stored
        // response.
        if (rechargeTranInfoRaw == null) {
            throw new IllegalArgumentException("rechargeTranInfoRaw is null");
        }

        String pseudoRandomNumber = null;

        try {
            if (rechargeTranInfoRaw.endsWith(SUCCEED)) {
                pseudoRandomNumber = CardUtils.parsePseudoRandomNumber(rechargeTranInfoRaw);
            } else if (rechargeTranInfoRaw.endsWith(FAIL)) {
                pseudoRandomNumber = UNKNOWN;
            }

            LogUtil.v("pseudoRandomNumber: " + pseudoRandomNumber);

        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }

        return pseudoRandomNumber;
    }

    @Override
    public final String initRecharge(String amount) {
        // Stored before parsing, so later getMac1 and getPseudoRandomNo calls see this response
        // even if the sequence number fails to parse.
        this.rechargeTranInfoRaw = super.initRecharge(amount);
        LogUtil.d("rechargeTranInfoRaw: " + this.rechargeTranInfoRaw);
        String recharge = null;

        try {
            if (rechargeTranInfoRaw.endsWith(SUCCEED)) {
                recharge = CardUtils.parseRechargeTranNumber(rechargeTranInfoRaw);
            } else if (rechargeTranInfoRaw.endsWith(FAIL)) {
                recharge = UNKNOWN;
            }

            LogUtil.v("recharge: " + recharge);

        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }
        return recharge;
    }

    @Override
    public final String getValidityDate() {
        // Requires a prior getCardNumber; the date is parsed from that stored card-number response
        // with no new command.
        if (cardNumberRaw == null) {
            throw new IllegalArgumentException("cardNumberRaw is null");
        }

        String validityDate = null;
        try {
            if (cardNumberRaw.endsWith(SUCCEED)) {
                validityDate = CardUtils.parseValidityDate(cardNumberRaw);
            } else if (cardNumberRaw.endsWith(FAIL)) {
                validityDate = UNKNOWN;
            }

            LogUtil.v("validityDate: " + validityDate);

        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }

        return validityDate;
    }

    @Override
    public final String getRechargeBalance() {
        // Sends the same balance command as getBalance but parses it with CardUtils.parseBalance;
        // createRecharge converts this result to hex.
        final String rechargeBalanceResponse = super.getBalance();
        String rechargeBalance = null;
        try {
            if (rechargeBalanceResponse.endsWith(SUCCEED)) {
                rechargeBalance = CardUtils.parseBalance(rechargeBalanceResponse);
            } else if (rechargeBalanceResponse.endsWith(FAIL)) {
                rechargeBalance = UNKNOWN;
            }

            LogUtil.v("rechargeBalance: " + rechargeBalance);

        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }

        return rechargeBalance;
    }

    @Override
    public final String load(String random, String mac2) {
        // Sends the load command with the given random and mac2; on SUCCEED the TAC is parsed from
        // the response, and on FAIL UNKNOWN is returned.
        final String writeResultRaw = super.load(random, mac2);
        LogUtil.v("writeResult: " + writeResultRaw);
        String tac = null;
        try {
            if (writeResultRaw.endsWith(SUCCEED)) {
                tac = CardUtils.parseTac(writeResultRaw);
            } else if (writeResultRaw.endsWith(FAIL)) {
                tac = UNKNOWN;
            }

            LogUtil.v("tac: " + tac);

        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }

        return tac;
    }
}
