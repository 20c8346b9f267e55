/*
 * Public facade whose methods forward unchanged to one static BleHandlerImpl taken from
 * BleHandlerImpl.getDefault(), so every BleBizProxy instance shares the same handler and its
 * state. It extends BleHandler, so plugin attachment, executeAction, submitAction and initialize
 * come from there, and only onInitialized is overridden. The other methods are final and return
 * the stub's result as is, with no checks, caching or thread switching in this class. Paired
 * overloads take either a dayIndex and return one record directly, or a days count and report a
 * list wrapped in a RespBean through an OnBleRespListener2.
 */
package com.norrerix.etublecore.business;

import com.norrerix.etublecore.BleDevice;
import com.norrerix.etublecore.business.device.AlarmBean;
import com.norrerix.etublecore.business.device.SwitchStateBean;
import com.norrerix.etublecore.business.health.BleHeartRateDataBean;
import com.norrerix.etublecore.business.health.BleOneHourSportDataBean;
import com.norrerix.etublecore.business.health.BleSleepData;
import com.norrerix.etublecore.business.health.BleSportData;
import com.norrerix.etublecore.business.recharge.TranRecordBean;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class BleBizProxy extends BleHandler {
    /**
     * Static, so it is shared by all proxies and by getStub, and it is not tied to any one proxy's
     * lifetime.
     */
    private static final BleHandlerImpl sBleHandler;

    static {
        sBleHandler = BleHandlerImpl.getDefault();
    }

    /**
     * Exposes the shared handler. Calls made on it act on the same state as calls made through any
     * proxy.
     */
    public static final BleHandlerImpl getStub() {
        return sBleHandler;
    }

    /**
     * Not final, unlike the forwarding methods. It replaces BleHandler's version, so initialize,
     * which calls onInitialized(this), hands this proxy to the shared stub rather than to the
     * framework proxy.
     */
    @Override
    public void onInitialized(IGarriRa garriRa) {
        sBleHandler.onInitialized(garriRa);
    }

    /**
     * Zone and version live in the shared stub, so values set through one proxy are seen by every
     * proxy and by getStub.
     */
    public final void setZone(String zone) {
        sBleHandler.setZone(zone);
    }

    public final void setVer(String ver) {
        sBleHandler.setVer(ver);
    }

    public final String getZone() {
        return sBleHandler.getZone();
    }

    /**
     * Single-day form: the record for dayIndex is returned directly to the caller.
     */
    public final BleSportData getSportData(int dayIndex) {
        return sBleHandler.getSportData(dayIndex);
    }

    /**
     * Multi-day form: nothing is returned here, and the list arrives through the listener inside a
     * RespBean.
     */
    public final void getSportData(int days, OnBleRespListener2<RespBean<List<BleSportData>>> listener) {
        sBleHandler.getSportData(days, listener);
    }

    public final BleOneHourSportDataBean getOneHourSportData(int dayIndex) {
        return sBleHandler.getOneHourSportData(dayIndex);
    }

    public final void getOneHourSportData(int days, OnBleRespListener2<RespBean<List<BleOneHourSportDataBean>>> listener) {
        sBleHandler.getOneHourSportData(days, listener);
    }

    public final BleSleepData getSleepData(int dayIndex) {
        return sBleHandler.getSleepData(dayIndex);
    }

    public final void getSleepData(int days, OnBleRespListener2<RespBean<List<BleSleepData>>> listener) {
        sBleHandler.getSleepData(days, listener);
    }

    public final boolean setSportTarget(int steps) {
        return sBleHandler.setSportTarget(steps);
    }

    public final int getSportTarget() {
        return sBleHandler.getSportTarget();
    }

    public final boolean setSentaryRemind(String week, int interval, int startHour, int startMin, int endHour, int endMin) {
        return sBleHandler.setSentaryRemind(week, interval, startHour, startMin, endHour, endMin);
    }

    public final Map<String, String> getSentaryRemind() {
        return sBleHandler.getSentaryRemind();
    }

    /**
     * Both heart-rate calls report only through the listener; neither returns a value from this
     * class.
     */
    public final void testHeart(OnBleRespListener2<RespBean<String>> listener) {
        sBleHandler.testHeart(listener);
    }

    public final void getHeart(OnBleRespListener2<RespBean<List<BleHeartRateDataBean>>> listener) {
        sBleHandler.getHeart(listener);
    }

    /**
     * Scan results come back through the listener: as a list here, and as a single BleDevice per
     * response in scanningDevice.
     */
    public final void startScanDevice(int interval, String deviceName, OnBleRespListener2<RespBean<List<BleDevice>>> listener) {
        sBleHandler.startScanDevice(interval, deviceName, listener);
    }

    /**
     * Takes no listener, so any outcome of stopping the scan is not reported through this method.
     */
    public final void stopScanDevice() {
        sBleHandler.stopScanDevice();
    }

    public final void scanningDevice(int interval, String deviceName, OnBleRespListener2<RespBean<BleDevice>> listener) {
        sBleHandler.scanningDevice(interval, deviceName, listener);
    }

    /**
     * Shorthand that always passes isSure as false to the four-argument overload.
     */
    public final void connDevice(String macAddress, int timeout, OnBleRespListener2<RespBean<Boolean>> listener) {
        connDevice(macAddress, timeout, false, listener);
    }

    public final void connDevice(String macAddress, int timeout, boolean isSure, OnBleRespListener2<RespBean<Boolean>> listener) {
        sBleHandler.connDevice(macAddress, timeout, isSure, listener);
    }

    public final void disconnDevice(OnBleRespListener2<RespBean<Boolean>> listener) {
        sBleHandler.disconnDevice(listener);
    }

    public final void reconnDevice(int timeout, OnBleRespListener2<RespBean<Boolean>> listener) {
        sBleHandler.reconnDevice(timeout, listener);
    }

    /**
     * Returns the stub's answer unchanged; this class makes no Bluetooth check of its own.
     */
    public final boolean getConnState() {
        return sBleHandler.getConnState();
    }

    public final boolean syncTime() {
        return sBleHandler.syncTime();
    }

    public final String getFirmwareVer() {
        return sBleHandler.getFirmwareVer();
    }

    public final boolean setNFC(String apdu) {
        return sBleHandler.setNFC(apdu);
    }

    public final String getNFC() {
        return sBleHandler.getNFC();
    }

    public final int getDeviceBattery() {
        return sBleHandler.getDeviceBattery();
    }

    public final String getDeviceTime() {
        return sBleHandler.getDeviceTime();
    }

    /**
     * The seven flags are passed in this fixed order. Swapping two of them still compiles, since
     * they share a type, but it sets the wrong switch.
     */
    public final boolean setSwitchState(boolean call, boolean sms, boolean notify, boolean disconnect, boolean raise, boolean lowMoney, boolean sedentary) {
        return sBleHandler.setSwitchState(call, sms, notify, disconnect, raise, lowMoney, sedentary);
    }

    public final SwitchStateBean getSwitchState() {
        return sBleHandler.getSwitchState();
    }

    public final boolean setCallState(boolean state, String msg) {
        return sBleHandler.setCallState(state, msg);
    }

    public final boolean setRemind(int type, String msg) {
        return sBleHandler.setRemind(type, msg);
    }

    /**
     * Arguments are forwarded without validation, so the valid ranges for index, hour and minute
     * are whatever the stub accepts.
     */
    public final boolean setAlarm(int index, boolean state, String repeat, int hour, int minute) {
        return sBleHandler.setAlarm(index, state, repeat, hour, minute);
    }

    public final List<AlarmBean> getAlarm() {
        return sBleHandler.getAlarm();
    }

    public final boolean sePowerOn() {
        return sBleHandler.sePowerOn();
    }

    public final boolean sePowerOff() {
        return sBleHandler.sePowerOff();
    }

    /**
     * The array reference is handed to the stub as given; this class makes no copy of it.
     */
    public final String sendApdu(byte[] pdu) {
        return sBleHandler.sendApdu(pdu);
    }

    public final String getSmartCardId() {
        return sBleHandler.getSmartCardId();
    }

    public final String getBalance() {
        return sBleHandler.getBalance();
    }

    public final String getRechargeBalance() {
        return sBleHandler.getRechargeBalance();
    }

    public final String getCardNumber() {
        return sBleHandler.getCardNumber();
    }

    public final String getCardNumberInner() {
        return sBleHandler.getCardNumberInner();
    }

    public final TranRecordBean getTransRecord(int index) {
        return sBleHandler.getTransRecord(index);
    }

    public final List<TranRecordBean> getTransRecordList(int count) {
        return sBleHandler.getTransRecordList(count);
    }

    public final String getValidityDate() {
        return sBleHandler.getValidityDate();
    }

    public final String initRecharge(String money) {
        return sBleHandler.initRecharge(money);
    }

    public final String initConsumption() {
        return sBleHandler.initConsumption();
    }

    /**
     * Forwards to the stub's getPseudoRandomNo; getPseudoRandNo below forwards to a different stub
     * method.
     */
    public final String getPseudoRandomNo() {
        return sBleHandler.getPseudoRandomNo();
    }

    /**
     * Forwards to the stub's getMac1; getMAC1 below forwards to a different stub method.
     */
    public final String getMac1() {
        return sBleHandler.getMac1();
    }

    public final String load(String mac2, String time) {
        return sBleHandler.load(mac2, time);
    }

    public final boolean checkPinCode() {
        return sBleHandler.checkPinCode();
    }

    public final void createRecharge() {
        sBleHandler.createRecharge();
    }

    /**
     * The amount goes in as a String, while getAmount returns a BigDecimal; no conversion between
     * them happens here.
     */
    public final void prepareRecharge(String amount) {
        sBleHandler.prepareRecharge(amount);
    }

    public final BigDecimal getAmount() {
        return sBleHandler.getAmount();
    }

    public final String getInAliasCode() {
        return sBleHandler.getInAliasCode();
    }

    public final String getInPsgnCode() {
        return sBleHandler.getInPsgnCode();
    }

    public final String getEdbalance() {
        return sBleHandler.getEdbalance();
    }

    public final String getValidDate() {
        return sBleHandler.getValidDate();
    }

    public final String getRechargeSeq() {
        return sBleHandler.getRechargeSeq();
    }

    public final String getConsumptionSeq() {
        return sBleHandler.getConsumptionSeq();
    }

    public final String getPseudoRandNo() {
        return sBleHandler.getPseudoRandNo();
    }

    public final String getMAC1() {
        return sBleHandler.getMAC1();
    }
}
