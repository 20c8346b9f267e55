/*
 * Gives the app one handler for a wearable's device, health and recharge operations, forwarding
 * each call to an EtubleDevice, EtubleHealth or EtubleRecharge that onInitialized builds from the
 * IGarriRa it receives; forwarding calls made before that throw NullPointerException because those
 * fields are still null. Synchronous methods return the module's value as is. Listener methods
 * wrap the caller's OnBleRespListener2 in an OnBleRespCallback around a fresh RespBean, and
 * multi-day health queries loop the single-day getter on the framework thread pool. The MAC
 * address of the last connDevice call is kept for reconnDevice until disconnDevice clears it.
 */
package com.norrerix.etublecore.business;

import android.text.TextUtils;

import com.norrerix.etublecore.BleDevice;
import com.norrerix.etublecore.business.device.AlarmBean;
import com.norrerix.etublecore.business.device.EtubleDevice;
import com.norrerix.etublecore.business.device.SwitchStateBean;
import com.norrerix.etublecore.business.health.BleHeartRateDataBean;
import com.norrerix.etublecore.business.health.BleOneHourSportDataBean;
import com.norrerix.etublecore.business.health.BleSleepData;
import com.norrerix.etublecore.business.health.BleSportData;
import com.norrerix.etublecore.business.health.EtubleHealth;
import com.norrerix.etublecore.business.recharge.EtubleRecharge;
import com.norrerix.etublecore.business.recharge.TranRecordBean;
import com.norrerix.etublecore.utils.BleSeCmdParser;
import com.norrerix.etublecore.utils.TranRecordUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.solsavia.components.logger.LogUtil;

public class BleHandlerImpl extends BleHandler {
    
    /**
     * Shared instance for getDefault, created on the first call and never reset by this class.
     */
    private static BleHandlerImpl sBleMgr;
    
    /**
     * Modules that do the actual work; all three are assigned together in onInitialized and share
     * its IGarriRa.
     */
    private EtubleDevice device;
    private EtubleHealth health;
    private EtubleRecharge recharge;
    
    /**
     * Address from the most recent connDevice, stored before the connection result is known;
     * reconnDevice reads it and disconnDevice sets it to null.
     */
    private String curMacAddr;
    
    /**
     * The second null check, made while holding the class lock, stops two threads that both saw
     * null from each creating an instance.
     */
    public static BleHandlerImpl getDefault() {
        if (null == sBleMgr) {
            synchronized (BleHandlerImpl.class) {
                if (null == sBleMgr) {
                    sBleMgr = new BleHandlerImpl();
                }
            }
        }
        return sBleMgr;
    }

    /**
     * Protected so a generated subclass, such as the one BleProxy builds with this class as
     * superclass, can call it; plain callers use getDefault.
     */
    protected BleHandlerImpl() {
    
    }
    
    private <P> OnBleRespListener getBleRespListener(OnBleRespListener2<RespBean<P>> listener) {
        return getBleRespListener(listener, false);
    }
    
    /**
     * With inBackground true, null is passed in place of this handler, so OnBleRespCallback builds
     * its BleCallbackCtx2 without a framework. A new RespBean is made for every call, so two
     * requests in flight never fill the same bean.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private <P> OnBleRespListener getBleRespListener(OnBleRespListener2<RespBean<P>> listener,
            boolean inBackground) {
        return new OnBleRespCallback(inBackground ? null : this,
                listener, new RespBean<P>());
    }
    
    /**
     * Runs the base setup first, then loads BleSeCmdParser with the framework, and only afterwards
     * creates the three modules on the same bleInc; it also switches on debug mode for the
     * framework's HTTP builder.
     */
    @Override
    public void onInitialized(IGarriRa bleInc) {
        super.onInitialized(bleInc);
        LogUtil.d("onInitialized");
        bleInc.getFramework().gethttpBuilder().debug(true);
        
        BleSeCmdParser.getDefault().load(getFramework());
        device = new EtubleDevice(bleInc);
        health = new EtubleHealth(bleInc);
        recharge = new EtubleRecharge(bleInc);
    }
    
    public void setZone(String zone) {
        recharge.setZone(zone);
    }
    
    public void setVer(String ver) {
        recharge.setVer(ver);
    }

    public String getZone() {
        return recharge.getZone();
    }
    
    /**
     * dayIndex goes to the health module unchanged; the multi-day overload calls this with 0 up to
     * days - 1.
     */
    public BleSportData getSportData(int dayIndex) {
        return health.getSportData(dayIndex);
    }
    
    /**
     * The 7-day limit is checked on the caller's thread before anything is queued. On a pool
     * thread each day is read in turn and missing days are skipped: with days = 3 and day 1
     * returning null, the list holds days 0 and 2. Zero or negative days give an empty list, and
     * onResponse runs once either way.
     */
    public void getSportData(final int days,
                             OnBleRespListener2<RespBean<List<BleSportData>>> listener) {
        if (days > 7) {
            throw new IllegalArgumentException("Not support get more than 7 days data.");
        }
        
        final OnBleRespListener bleListener = getBleRespListener(listener);
        getFramework().getThreadPool().execute(new Runnable() {
            public void run() {
                List<BleSportData> beanList = new ArrayList<BleSportData>();
                for (int i = 0; i < days; i++) {
                    BleSportData bean = getSportData(i);
                    if (bean != null) {
                        beanList.add(bean);
                    }
                }
                bleListener.onResponse(beanList);
            }
        });
    }
    
    public BleOneHourSportDataBean getOneHourSportData(int dayIndex) {
        return health.getOneHourSportData(dayIndex);
    }
    
    /**
     * Same flow as the multi-day getSportData: limit checked up front, null days dropped, the list
     * delivered once from a pool thread.
     */
    public void getOneHourSportData(final int days,
                                    OnBleRespListener2<RespBean<List<BleOneHourSportDataBean>>> listener) {
        if (days > 7) {
            throw new IllegalArgumentException("Not support get more than 7 days data.");
        }
        
        final OnBleRespListener bleListener = getBleRespListener(listener);
        getFramework().getThreadPool().execute(new Runnable() {
            public void run() {
                List<BleOneHourSportDataBean> beanList = new ArrayList<BleOneHourSportDataBean>();
                for (int i = 0; i < days; i++) {
                    BleOneHourSportDataBean bean = getOneHourSportData(i);
                    if (bean != null) {
                        beanList.add(bean);
                    }
                }
                bleListener.onResponse(beanList);
            }
        });
    }
    
    public BleSleepData getSleepData(int dayIndex) {
        return health.getSleepData(dayIndex);
    }
    
    /**
     * Same flow as the other multi-day getters, here for sleep records.
     */
    public void getSleepData(final int days,
                             OnBleRespListener2<RespBean<List<BleSleepData>>> listener) {
        if (days > 7) {
            throw new IllegalArgumentException("Not support get more than 7 days data.");
        }
        
        final OnBleRespListener bleListener = getBleRespListener(listener);
        getFramework().getThreadPool().execute(new Runnable() {
            public void run() {
                List<BleSleepData> beanList = new ArrayList<BleSleepData>();
                for (int i = 0; i < days; i++) {
                    BleSleepData bean = getSleepData(i);
                    if (bean != null) {
                        beanList.add(bean);
                    }
                }
                bleListener.onResponse(beanList);
            }
        });
    }
    
    public boolean setSportTarget(int steps) {
        return health.setSportTarget(steps);
    }
    
    public int getSportTarget() {
        return health.getSportTarget();
    }

    public boolean setSentaryRemind(String sta, int interval,
                                    int sHour, int sMinute, int eHour, int eMinute) {
        return health.setSentaryRemind(sta, interval, sHour, sMinute, eHour, eMinute);
    }
    
    public Map<String, String> getSentaryRemind() {
        return health.getSentaryRemind();
    }
    
    /**
     * The health module gets the wrapped listener; whatever it passes back arrives in
     * RespBean.result with returnCode 0 when Bluetooth is on.
     */
    public void testHeart(OnBleRespListener2<RespBean<String>> listener) {
        OnBleRespListener bleListener = getBleRespListener(listener);
        health.testHeart(bleListener);
    }
    
    public void getHeart(OnBleRespListener2<RespBean<List<BleHeartRateDataBean>>> listener) {
        OnBleRespListener bleListener = getBleRespListener(listener);
        health.getHeart(bleListener);
    }

    /**
     * Scan results go through a callback context that carries the framework.
     */
    public void startScanDevice(int time, String mac,
                                OnBleRespListener2<RespBean<List<BleDevice>>> listener) {
        device.startScanDevice(time, mac, getBleRespListener(listener));
    }
    
    public void stopScanDevice() {
        device.stopScanDevice();
    }

    /**
     * Unlike startScanDevice, the listener is wrapped with inBackground true, so its context has
     * no framework.
     */
    public void scanningDevice(int times, String macAddr,
                               OnBleRespListener2<RespBean<BleDevice>> listener) {
        device.scanningDevice(times, macAddr, getBleRespListener(listener, true));
    }
    
    /**
     * The address is stored before the attempt, so reconnDevice can retry it even when this
     * connection fails; the listener is wrapped without a framework, as in scanningDevice.
     */
    public void connDevice(String macAddr, int timeout, boolean autoConnect,
                           OnBleRespListener2<RespBean<Boolean>> listener) {
        this.curMacAddr = macAddr;
        device.connDevice(macAddr, timeout, autoConnect, getBleRespListener(listener, true));
    }
    
    /**
     * The address is cleared after the request is handed over, so reconnDevice throws until
     * connDevice is called again.
     */
    public void disconnDevice(OnBleRespListener2<RespBean<Boolean>> listener) {
        device.disconnDevice(getBleRespListener(listener));
        this.curMacAddr = null;
    }
    
    /**
     * Retries the stored address with autoConnect fixed to false; an empty or null address throws
     * before anything is sent.
     */
    public void reconnDevice(int timeout,
                             OnBleRespListener2<RespBean<Boolean>> listener) {
        if (TextUtils.isEmpty(curMacAddr)) {
            throw new IllegalArgumentException("The BLE device mac address is null.");
        }
        
        connDevice(curMacAddr, timeout, false, listener);
    }
    
    public boolean getConnState() {
        boolean state = device.getConnState();
        LogUtil.v("state: " + state);
        return state;
    }
    
    public boolean syncTime() {
        return device.syncTime();
    }
    
    public String getFirmwareVer() {
        return device.getFirmwareVer();
    }
    
    public boolean setNFC(String str) {
        return device.setNFC(str);
    }
    
    public String getNFC() {
        return device.getNFC();
    }
    
    public int getDeviceBattery() {
        return device.getDeviceBattery();
    }
    
    public String getDeviceTime() {
        return device.getDeviceTime();
    }

    /**
     * Each flag becomes 1 for true and 0 for false, in the same order: (true, false, false, true,
     * false, false, false) is sent as 1, 0, 0, 1, 0, 0, 0.
     */
    public boolean setSwitchState(boolean callOn, boolean msgOn, boolean xinMsgOn,
                                  boolean tooFar, boolean upHand, boolean ecardLowBalance, boolean sendentary) {
        return device.setSwitchState(callOn ? 1 : 0, msgOn ? 1 : 0, xinMsgOn ? 1 : 0, tooFar ? 1 : 0,
                                     upHand ? 1 : 0, ecardLowBalance ? 1 : 0, sendentary ? 1 : 0);
    }
    
    public SwitchStateBean getSwitchState() {
        return device.getSwitchState();
    }

    public boolean setCallState(boolean on, String name) {
        return device.setCallState(on ? 1 : 0, name);
    }

    public boolean setRemind(int type, String infomation) {
        return device.setRemind(type, infomation);
    }

    public boolean setAlarm(int index, boolean state, String repeat, int hour, int minute) {
        return device.setAlarm(index, state, repeat, hour, minute);
    }

    public List<AlarmBean> getAlarm() {
        return device.getAlarm();
    }
    
    public boolean sePowerOn() {
        return recharge.sePowerOn();
    }
    
    public boolean sePowerOff() {
        return recharge.sePowerOff();
    }
    
    public String sendApdu(byte[] command) {
        return recharge.sendApdu(command);
    }
    
    public String getSmartCardId() {
        return recharge.getSmartCardId();
    }
    
    public String getBalance() {
        return recharge.getBalance();
    }
    
    public String getRechargeBalance() {
        return recharge.getRechargeBalance();
    }
    
    public String getCardNumber() {
        return recharge.getCardNumber();
    }
    
    public String getCardNumberInner() {
        return recharge.getCardNumberInner();
    }
    
    /**
     * An empty or null raw record gives null; otherwise TranRecordUtil parses the string into a
     * bean.
     */
    public TranRecordBean getTransRecord(int groupNo) {
        String record = recharge.getTransRecord(groupNo);
        return TextUtils.isEmpty(record) ? null : TranRecordUtil.getRecord(record);
    }
    
    /**
     * Reads groups 0 to groupCount - 1 in order and keeps only records that parsed and carry a
     * non-empty amount, so 10 groups with 3 filled ones give 3 beans. A groupCount of 0 or less
     * returns an empty list, never null.
     */
    public List<TranRecordBean> getTransRecordList(int groupCount) {
        List<TranRecordBean> list = new ArrayList<TranRecordBean>();
        for (int x = 0; x < groupCount; x++) {
            TranRecordBean currentTranRecord = getTransRecord(x);
            LogUtil.v("TranRecordBean: " + currentTranRecord);
            
            if (currentTranRecord != null && !TextUtils.isEmpty(currentTranRecord.amount)) {
                list.add(currentTranRecord);
            }
        }
        return list;
    }
    
    public String getValidityDate() {
        return recharge.getValidityDate();
    }
    
    public String initRecharge(String amount) {
        return recharge.initRecharge(amount);
    }
    
    /**
     * The recharge module is always called with the amount "0".
     */
    public String initConsumption() {
        return recharge.initConsumption("0");
    }
    
    public String getPseudoRandomNo() {
        return recharge.getPseudoRandomNo();
    }
    
    /**
     * Forwards to recharge.getMac1, a separate method from the recharge.getMAC1 that getMAC1 below
     * uses.
     */
    public String getMac1() {
        return recharge.getMac1();
    }
    
    public void createRecharge() {
        recharge.createRecharge();
    }
    
    public void prepareRecharge(String money) {
        recharge.prepareRecharge(money);
    }

    public BigDecimal getAmount() {
        return recharge.getAmount();
    }

    public String getInAliasCode() {
        return recharge.getInAliasCode();
    }

    public String getInPsgnCode() {
        return recharge.getInPsgnCode();
    }

    public String getEdbalance() {
        return recharge.getEdbalance();
    }

    public String getValidDate() {
        return recharge.getValidDate();
    }

    public String getRechargeSeq() {
        return recharge.getRechargeSeq();
    }

    public String getConsumptionSeq() {
        return recharge.getConsumptionSeq();
    }

    public String getPseudoRandNo() {
        return recharge.getPseudoRandNo();
    }

    public String getMAC1() {
        return recharge.getMAC1();
    }

    public String load(String mac2, String oldmsg) {
        return recharge.load(mac2, oldmsg);
    }

    public boolean checkPinCode() {
        return recharge.checkPinCode();
    }
}
