/*
 * Runs a fixed set of smart-card queries and transactions over BLE. Each card operation looks up a
 * command hex string with BleHandler.native_getBleSeCmdByZone for the current seBizId, zone and
 * seVer, sends it as bytes through bleInc's "send_apdu" action, and returns the response string.
 * isZoneSupported gates the work and only passes for the NAN_JING_SK zone once the payment system
 * catalog has been selected. The zone, id and version are set by onPowerOnFinished, which the
 * constructor registers as the power listener, so until a power-on with on true every operation
 * that calls isZoneSupported returns null.
 */
package com.norrerix.etublecore.business.se.transaction;

import android.text.TextUtils;

import com.norrerix.etublecore.business.BleHandler;
import com.norrerix.etublecore.business.IGarriRa;
import com.norrerix.etublecore.business.se.BaseSe;
import com.norrerix.etublecore.business.se.ISePowerListener;
import com.norrerix.etublecore.utils.MobileUtil;
import com.norrerix.etublecore.utils.MoneyParseUtil;

import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.util.HexDump;

public abstract class BaseTransaction extends BaseSe implements ISePowerListener, ITransaction {
    /**
     * Set by onPowerOnFinished; zone holds the four-character form used for the command lookup.
     */
    private String seBizId, seVer, zone;
    /**
     * catalogState caches the catalog selection: -1 not yet tried, 0 failed, 1 selected; each
     * power-on resets it to -1.
     */
    private int catalogState = -1, cardState = -1;

    protected BaseTransaction(IGarriRa inc) {
        super(inc);
        setSePowerListener(this);
    }

    /**
     * Sends the catalog-select command at most once per power-on and answers from catalogState
     * afterwards, so a failure, including an exception, is not retried until the next power-on
     * resets the state.
     */
    private boolean isPaymentCatalogSelected() {
        boolean bOk = false;

        if (this.catalogState == -1) {
            try {
                String cmdHex = BleHandler.native_getBleSeCmdByZone(this.seBizId, this.zone, this.seVer, CMD_SELECT_PAYMENT_SYSTEM_CATALOG);
                String resp = (String) this.bleInc.executeAction("send_apdu", new Object[]{HexDump.toByteArray(cmdHex)});
                // Success means the response ends with the SUCCEED suffix; any other response
                // counts as not selected.
                if (resp.endsWith(SUCCEED)) {
                    this.catalogState = 1;
                    bOk = true;
                } else {
                    this.catalogState = 0;
                    bOk = false;
                }
            } catch (Exception e) {
                // In test mode the full exception is logged as an error, otherwise only its
                // toString as a warning; every catch block below follows the same pattern.
                if (this.bleInc.getFramework().inTestMode()) {
                    LogUtil.e(e);
                } else {
                    LogUtil.w(e.toString());
                }
                this.catalogState = 0;
            }
        } else if (this.catalogState == 0) {
            bOk = false;
        } else if (this.catalogState == 1) {
            bOk = true;
        }

        LogUtil.v("selectPaymentSystemCatalogState: " + this.catalogState);
        return bOk;
    }

    /**
     * True only when zone is non-empty, equals NAN_JING_SK and the catalog is selected; any other
     * zone falls to default and returns false without sending anything.
     */
    private boolean isZoneSupported() {
        boolean bOk = false;

        if (!TextUtils.isEmpty(this.zone)) {
            switch (this.zone) {
                // Selection is attempted lazily here, so the first supported query after a
                // power-on also sends the catalog command.
                case NAN_JING_SK:

                    if (isPaymentCatalogSelected()) {
                        bOk = true;
                    }
                    break;
                default:
                    break;
            }
        }

        return bOk;
    }

    /**
     * Always false; no PIN command is sent.
     */
    @Override
    public boolean checkPinCode() {
        return false;
    }

    /**
     * Shares one result convention with the card operations below: null when the zone is
     * unsupported or an exception is thrown (a null response also ends here, because endsWith
     * throws), UNKNOWN when the response lacks the SUCCEED suffix, otherwise the raw response with
     * its status suffix still attached.
     */
    @Override
    public String getBalance() {
        String balance = null;

        if (isZoneSupported()) {
            try {
                String cmdHex = BleHandler.native_getBleSeCmdByZone(this.seBizId, this.zone, this.seVer, CMD_GET_BALANCE);
                balance = (String) this.bleInc.executeAction("send_apdu", new Object[]{HexDump.toByteArray(cmdHex)});
                if (!balance.endsWith(SUCCEED)) balance = UNKNOWN;
            } catch (Exception e) {
                balance = null;
                if (this.bleInc.getFramework().inTestMode()) {
                    LogUtil.e(e);
                } else {
                    LogUtil.w(e.toString());
                }
            }
        }

        return balance;
    }

    @Override
    public String getBizId() {
        return "ble transaction";
    }

    @Override
    public String getCardNumber() {
        String cardNo = null;

        if (isZoneSupported()) {
            try {
                String cmdHex = BleHandler.native_getBleSeCmdByZone(this.seBizId, this.zone, this.seVer, CMD_GET_CARD_NUMBER);
                cardNo = (String) this.bleInc.executeAction("send_apdu", new Object[]{HexDump.toByteArray(cmdHex)});
                if (!cardNo.endsWith(SUCCEED)) cardNo = UNKNOWN;
            } catch (Exception e) {
                cardNo = null;
                if (this.bleInc.getFramework().inTestMode()) {
                    LogUtil.e(e);
                } else {
                    LogUtil.w(e.toString());
                }
            }
        }

        return cardNo;
    }

    @Override
    public String getCardNumberInner() {
        String bizData = null;

        if (isZoneSupported()) {
            try {
                String cmdHex = BleHandler.native_getBleSeCmdByZone(this.seBizId, this.zone, this.seVer, CMD_GET_CARD_NUMBER_INNER);
                bizData = (String) this.bleInc.executeAction("send_apdu", new Object[]{HexDump.toByteArray(cmdHex)});
                if (!bizData.endsWith(SUCCEED)) bizData = UNKNOWN;
            } catch (Exception e) {
                bizData = null;
                if (this.bleInc.getFramework().inTestMode()) {
                    LogUtil.e(e);
                } else {
                    LogUtil.w(e.toString());
                }
            }
        }

        return bizData;
    }

    @Override
    public String getSeBizId() {
        return BIZ_SMART_CARD_QUERY;
    }

    /**
     * onPowerOnFinished reads getSeBizId and getSeVer, so overriding either changes the values
     * passed to every command lookup.
     */
    @Override
    public String getSeVer() {
        return "1.0";
    }

    /**
     * Sends the same command as getCardNumber but keeps only the first 8 characters of a
     * successful response; a response shorter than 8 characters makes substring throw, which is
     * caught and yields null.
     */
    @Override
    public String getSmartCardId() {
        String cardId = null;

        if (isZoneSupported()) {
            try {
                String cmdHex = BleHandler.native_getBleSeCmdByZone(this.seBizId, this.zone, this.seVer, CMD_GET_CARD_NUMBER);
                String resp =  (String) this.bleInc.executeAction("send_apdu", new Object[]{HexDump.toByteArray(cmdHex)});
                if (resp.endsWith(SUCCEED)) {
                    cardId = resp.substring(0, 8);
                } else {
                    cardId = UNKNOWN;
                }
            } catch (Exception e) {
                cardId = null;
                if (this.bleInc.getFramework().inTestMode()) {
                    LogUtil.e(e);
                } else {
                    LogUtil.w(e.toString());
                }
            }
        }

        return cardId;
    }

    @Override
    public String getTransRecord(int count) {
        String records = null;

        if (isZoneSupported()) {
            try {
                // The record index sent is count + 1 in unpadded lowercase hex and replaces every
                // "@" in the command; for example, count 9 gives "a" and count 15 gives "10".
                String offset = Integer.toHexString(count + 1);
                String cmdHex = BleHandler.native_getBleSeCmdByZone(this.seBizId, this.zone, this.seVer, CMD_GET_TRANS_RECORD).replace("@", offset);
                records = (String) this.bleInc.executeAction("send_apdu", new Object[]{HexDump.toByteArray(cmdHex)});
                if (!records.endsWith(SUCCEED)) records = UNKNOWN;
            } catch (Exception e) {
                records = null;
                if (this.bleInc.getFramework().inTestMode()) {
                    LogUtil.e(e);
                } else {
                    LogUtil.w(e.toString());
                }
            }
        }
        return records;
    }

    @Override
    public String initConsumption(String uniqueValue) {
        String data = null;

        if (isZoneSupported()) {
            try {
                String cmdHex = BleHandler.native_getBleSeCmdByZone(this.seBizId, this.zone, this.seVer, CMD_INIT_CONSUMPTION);
                // The hex amount from MoneyParseUtil is appended first and
                // MobileUtil.getUniquePsuedoID() second, and only then is the whole string
                // converted to bytes.
                cmdHex += MoneyParseUtil.rechargeMoneyHex(uniqueValue);
                cmdHex += MobileUtil.getUniquePsuedoID();

                data = (String) this.bleInc.executeAction("send_apdu", new Object[]{HexDump.toByteArray(cmdHex)});
                if (!data.endsWith(SUCCEED)) {
                    data = UNKNOWN;
                }
            } catch (Exception e) {
                data = null;
                if (this.bleInc.getFramework().inTestMode()) {
                    LogUtil.e(e);
                } else {
                    LogUtil.w(e.toString());
                }
            }
        }

        return data;
    }

    /**
     * Builds its command the same way as initConsumption, appending the amount hex and then the
     * pseudo ID to the CMD_INIT_RECHARGE command.
     */
    @Override
    public String initRecharge(String rechargeMoney) {
        String data = null;

        if (isZoneSupported()) {
            try {
                String cmdHex = BleHandler.native_getBleSeCmdByZone(this.seBizId, this.zone, this.seVer, CMD_INIT_RECHARGE);
                cmdHex += MoneyParseUtil.rechargeMoneyHex(rechargeMoney);
                cmdHex += MobileUtil.getUniquePsuedoID();

                data = (String) this.bleInc.executeAction("send_apdu", new Object[]{HexDump.toByteArray(cmdHex)});
                if (!data.endsWith(SUCCEED)) {
                    data = UNKNOWN;
                }
            } catch (Exception e) {
                data = null;
                if (this.bleInc.getFramework().inTestMode()) {
                    LogUtil.e(e);
                } else {
                    LogUtil.w(e.toString());
                }
            }
        }

        return data;
    }

    @Override
    public String load(String encryptedData, String serverTime) {
        String bizData = null;

        if (isZoneSupported()) {
            try {
                String cmdHex = BleHandler.native_getBleSeCmdByZone(this.seBizId, this.zone, this.seVer, CMD_LOAD);
                // serverTime goes before encryptedData, and the joined string passes through the
                // same HexDump.toByteArray conversion as the command.
                cmdHex += serverTime + encryptedData;
                bizData = (String) this.bleInc.executeAction("send_apdu", new Object[]{HexDump.toByteArray(cmdHex)});
                if (!bizData.endsWith(SUCCEED)) {
                    bizData = UNKNOWN;
                }
            } catch (Exception e) {
                bizData = null;
                if (this.bleInc.getFramework().inTestMode()) {
                    LogUtil.e(e);
                } else {
                    LogUtil.w(e.toString());
                }
            }
        }

        return bizData;
    }

    @Override
    public void onPowerOffFinished(boolean off) {

        LogUtil.v("isSePowerOff: " + off);
    }

    /**
     * Only a power-on with on true updates state; a false result is just logged.
     */
    @Override
    public void onPowerOnFinished(boolean on) {

        LogUtil.v("isSePowerOn: " + on);

        if (on) {
            // The zone is fetched only while empty, so once set it is kept across later power-ons;
            // an empty result leaves it empty, and gated operations keep returning null.
            if (TextUtils.isEmpty(this.zone)) {
                this.zone = getZone();
                if (!TextUtils.isEmpty(this.zone)) {
                    // A six-character zone loses its first two characters (for example, "ABCDEF"
                    // becomes "CDEF"), four characters are kept as they are, and any other length
                    // throws IllegalArgumentException out of this callback.
                    if (this.zone.length() == 6) {
                        this.zone = this.zone.substring(2);
                    } else if (this.zone.length() == 4) {
                    } else {
                        throw new IllegalArgumentException("Illegal zone: " + this.zone);
                    }
                }
            }
            LogUtil.v("zone: " + this.zone);

            this.seBizId = getSeBizId();
            LogUtil.v("seBizId: " + this.seBizId);

            this.seVer = getSeVer();
            LogUtil.v("seBizVer: " + this.seVer);

            // Resetting the cached states forces the catalog to be selected again after every
            // power-on.
            this.catalogState = -1;
            this.cardState = -1;
        }
    }
}
