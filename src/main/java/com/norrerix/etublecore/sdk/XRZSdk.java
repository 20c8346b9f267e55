/*
 * Bridges string-named plugin actions to a BLE wearable through the BleUtilWrapper singleton,
 * turning each action into a device command and each device reply into a plugin result. execute
 * issues the command and, for most actions, returns whatever getResult yields, while the listener
 * callbacks getBluetoothConnectState, getBluetoothData and getDeviceForScan decode replies and
 * call setResult only when the current actionId matches the reply. Timeouts are Runnables posted
 * through framework: scans end with ScanRunnble, connect and disconnect end with ConnectRunnble,
 * and a heart test ends with TestHeartRunnble. State shared between execute and the callbacks
 * includes the scan cache, the target MAC address, the device model, dayIndex and the requested
 * secure-element power state. The model chosen at connect time selects between two command sets
 * and is persisted through shared preferences.
 */
package com.norrerix.etublecore.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.norrerix.etublecore.BleDevice;
import com.norrerix.etublecore.business.BlePlugin;
import com.norrerix.etublecore.business.device.AlarmBean;
import com.norrerix.etublecore.business.device.SwitchStateBean;
import com.norrerix.etublecore.business.health.BleHeartRateDataBean;
import com.norrerix.etublecore.business.health.BleOneHourSportDataBean;
import com.norrerix.etublecore.business.health.BlePersionDataBean;
import com.norrerix.etublecore.business.health.BleSleepData;
import com.norrerix.etublecore.business.health.BleSportData;
import com.norrerix.etublecore.business.se.ISe;
import com.norrerix.etublecore.framework.PluginArgs;
import com.norrerix.etublecore.utils.DateUtil;
import com.norrerix.etublecore.utils.HealthyUtil;
import com.veltedor.lib.utils.CallBackDataListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.solsavia.components.logger.LogUtil;

/**
 * Implements the wrapper's listener interface, so the same object both sends device commands and
 * receives their replies and scan hits.
 */
public class XRZSdk extends BlePlugin implements CallBackDataListener {

    /**
     * Model codes held in the model field: 1 uses the N056 switch commands, the heart-rate
     * commands and five alarm slots, while 0 uses the base switch commands and three alarm slots.
     */
    private static final int MODEL_PAPA = 0;
    private static final int MODEL_PAPA_BS = 1;
    /**
     * Fallback timeout in seconds for scanning and connecting when the caller's value is missing
     * or not positive.
     */
    private static final int TIMER_INTERVAL = 15; // secs

    /**
     * Devices found in the current scan. A device is added only when its uppercased name appears
     * in getBleDeviceList and it passes deviceNameFilter; the list is cleared when a scan starts
     * and after each timed "scanning" pass.
     */
    private List<BleDevice> bleDeviceCache = new ArrayList<>();
    /**
     * Template for scan results: the first scanned device becomes this object itself, and each
     * later device is a clone of it with name, MAC and RSSI overwritten.
     */
    private BleDevice bleDevice;
    private ScanRunnble scanRunnble;
    private ConnectRunnble connectRunnble;
    private TestHeartRunnble testHeartRunnble;
    /**
     * Case-insensitive device name a scan must match; null or empty accepts every listed name. It
     * is reset when a scan starts, stops or times out.
     */
    private String deviceNameFilter;
    /**
     * MAC address of the connect target, kept so getBluetoothConnectState can find the device in
     * bleDeviceCache and the timeout log can name it.
     */
    private String curMacAddr;
    /**
     * Timeout in seconds shared by "scanning" and "connect"; a call whose argument can't be read
     * keeps the last value, which starts at 0.
     */
    private int interval;
    /**
     * Set true when a connect callback reports state 1 or 3 and false when a disconnect completes
     * or times out; "get_ble_state" requires both this flag and the wrapper's own state.
     */
    private boolean isConnected;
    /**
     * Requested secure-element power state, kept so the SEPowerState reply can be judged against
     * what was asked for.
     */
    private int sePower;
    /**
     * When true, a connect is followed by connectDeviceSure and the final result comes from the
     * "connectDeviceSure" reply instead of the link-state callback. A connect call whose arg2
     * can't be read keeps the previous value.
     */
    private boolean isSure;
    /**
     * Produces year-month-day strings with dashes; used to normalize the date strings in sport and
     * sleep replies.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Day offset from the last day-based query; the sport and sleep callbacks pass it to
     * HealthyUtil.getTenLongTimeWithDay to stamp their beans, so it must be set before the command
     * is sent.
     */
    private int dayIndex;
    /**
     * Device model code: starts at 0, is restored from preferences, set from the scanned device
     * name when a connect succeeds, and saved again in onSaveInstanceState.
     */
    private int model;

    /**
     * Initializes the wrapper with the application context and registers this object as its
     * callback listener, so device events reach the listener methods below.
     */
    @Override
    protected void attach(Context activity) {
        super.attach(activity);
        // 初始化封装插件
        BleUtilWrapper.init(activity.getApplicationContext());
        BleUtilWrapper.getDefault().setCallbackListener(this);
    }

    /**
     * Creates the three timeout runnables once, so the same instances can later be removed from
     * and re-posted to framework's queue, then restores the model saved by onSaveInstanceState.
     */
    @Override
    public void initialize() {
        super.initialize();
        scanRunnble = new ScanRunnble();
        connectRunnble = new ConnectRunnble();
        testHeartRunnble = new TestHeartRunnble();
        try {
            // A missing or non-numeric stored value makes Integer.valueOf throw; the exception is
            // ignored, leaving model at 0, the MODEL_PAPA code.
            model = Integer.valueOf(framework.getSharedPreferences(activity, "env", "model"));
            LogUtil.v("model: " + model);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    protected void release() {

    }

    /**
     * Persists the model as a string under "env"/"model" so initialize can restore it on the next
     * instance.
     */
    @Override
    public void onSaveInstanceState() {
        super.onSaveInstanceState();
        Map<String, String> spMap = new HashMap<>();
        spMap.put("model", String.valueOf(model));
        framework.saveSharedPreferences(activity, "env", spMap);
        LogUtil.v("model: " + model);
    }

    /**
     * Dispatches one action: checks its arguments, sends the matching wrapper command, and usually
     * returns the value from getResult cast to that action's type. When getResult throws or its
     * value has the wrong type, the catch logs it and the case falls out to return true, so a
     * caller can receive true in place of data. Argument reads outside a try throw out of this
     * method when the argument is missing or of another type.
     */
    @Override
    public Object execute(String actionId, PluginArgs args) throws Exception {
        switch (actionId) {
            case "start_scan": {
                // Each start_scan starts from an empty cache and no name filter, so devices from
                // an earlier scan are never reported again.
                bleDeviceCache.clear();
                deviceNameFilter = null;
                // A missing arg0, or a value of zero or less, uses the 15-second default.
                int timer = TIMER_INTERVAL;
                try {
                    int second = (int) args.get("arg0");
                    if (second > 0) {
                        timer = second;
                    } else {
                        timer = TIMER_INTERVAL;
                    }
                } catch (Exception e) {
                    // ignore
                }
                // arg1 is the optional name filter; a missing value leaves it null and every
                // listed name is accepted.
                try {
                    deviceNameFilter = (String) args.get("arg1");
                } catch (Exception e) {
                    // ignore
                }
                // 开始扫描
                BleUtilWrapper.getDefault().startScan();
                // Removing before posting keeps one pending ScanRunnble, so a repeated start_scan
                // restarts the timer instead of stacking a second stop. Example: arg0 = 10 posts
                // the stop 10000 ms later.
                framework.removeMessage(scanRunnble);
                framework.postMessage(scanRunnble, true, timer * 1000L);
            }
            return true;
            case "stop_scan": {
                // Stopping cancels the pending ScanRunnble, so no list result is delivered for the
                // interrupted scan.
                deviceNameFilter = null;
                // 停止搜索设备
                framework.removeMessage(scanRunnble);
                BleUtilWrapper.getDefault().stopScan();
            }
            return true;
            // Unlike start_scan, each matching device is reported from getDeviceForScan as soon as
            // it is seen, and the timed ScanRunnble only stops the scan and empties the cache.
            case "scanning": {
                bleDeviceCache.clear();
                deviceNameFilter = null;
                // If arg0 can't be read, interval keeps its value from an earlier scanning or
                // connect call; while it is still 0 no stop is posted and the scan runs until
                // stop_scan.
                try {
                    int second = (int) args.get("arg0");
                    interval = second > 0 ? second : TIMER_INTERVAL;
                } catch (Exception e) {
                    // ignore
                }
                try {
                    deviceNameFilter = (String) args.get("arg1");
                } catch (Exception e) {
                    // ignore
                }
                // 开始扫描
                BleUtilWrapper.getDefault().startScan();
                // 持续扫描由传入参数控制
                if (interval > 0) {
                    // Posted without first removing an earlier ScanRunnble from the queue.
                    framework.postMessage(scanRunnble, true, interval * 1000L);
                }
            }
            return true;
            case "connect": {
                try {
                    // Connect arguments: arg0 is the MAC, arg1 the timeout in seconds, arg2 the
                    // secure-connect flag; each unreadable one keeps its previous field value.
                    int second = (int) args.get("arg1");
                    interval = second > 0 ? second : TIMER_INTERVAL;
                } catch (Exception e) {
                    // ignore
                }
                try {
                    curMacAddr = (String) args.get("arg0");
                } catch (Exception e) {
                    // ignore
                }
                try {
                    isSure = (boolean) args.get("arg2");
                } catch (Exception e) {
                    // ignore
                }
                // An empty or unreadable address fails here before any command is sent; the
                // message carries the current value.
                if (TextUtils.isEmpty(curMacAddr)) {
                    throw new NullPointerException("BLE device mac address: " + curMacAddr);
                }
                // 连接设备
                BleUtilWrapper.getDefault().connectDevice(curMacAddr);
                // Without the secure step the interval-second timeout starts now; with it,
                // getBluetoothConnectState posts the timeout only after the link is up and
                // connectDeviceSure has been sent.
                if (!isSure) {
                    framework.removeMessage(connectRunnble);
                    framework.postMessage(connectRunnble, true, interval * 1000L);
                }
            }
            return true;
            case "disconnect": {
                // 断开设备连接
                framework.removeMessage(connectRunnble);
                BleUtilWrapper.getDefault().disconnectDevice();
                // The timeout is reposted at a fixed 3 seconds; if no disconnect callback cancels
                // it first, ConnectRunnble marks the device disconnected and stores true.
                framework.postMessage(connectRunnble, true, 3000L);
            }
            return true;
            // The query cases below share one pattern: send the command, then return the value
            // that the matching getBluetoothData case passed to setResult, cast to this action's
            // type.
            case "get_device_time": {
                BleUtilWrapper.getDefault().getDeviceTime();
                try {
                    String result = (String) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_device_battery": {
                BleUtilWrapper.getDefault().getDeviceBattery();
                try {
                    String result = (String) getResult();
                    // The level arrives as a string; a null or non-numeric value makes
                    // Integer.valueOf throw, which is logged and leads to return true.
                    return Integer.valueOf(result);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_persion_info": {
                BleUtilWrapper.getDefault().getPersionInfo();
                try {
                    BlePersionDataBean result = (BlePersionDataBean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_one_hour_sport_data": {
                // dayIndex goes into the field rather than a local because the reply callback
                // reads it to compute the bean's time; this read is outside the try, so a missing
                // or non-integer arg0 throws out of execute.
                dayIndex = (int) args.get("arg0");
                BleUtilWrapper.getDefault().getOneHourSportData(dayIndex);
                try {
                    BleOneHourSportDataBean result = (BleOneHourSportDataBean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_sport_data": {
                dayIndex = (int) args.get("arg0");
                BleUtilWrapper.getDefault().getSportData(dayIndex);
                try {
                    BleSportData result = (BleSportData) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_sleep_data": {
                dayIndex = (int) args.get("arg0");
                BleUtilWrapper.getDefault().getSleepData(dayIndex);
                try {
                    BleSleepData result = (BleSleepData) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_sport_target": {
                BleUtilWrapper.getDefault().getSportTarget();
                try {
                    Integer result = (Integer) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "test_heart": {
                // MODEL_PAPA has no heart test and stores null at once; MODEL_PAPA_BS starts a
                // test and posts a 60-second TestHeartRunnble that stores null unless a testHeart
                // reply cancels it first. No getResult is read here, and any other model code does
                // nothing.
                switch (model) {
                    case MODEL_PAPA:
                        setResult(null);
                        break;
                    case MODEL_PAPA_BS:
                        BleUtilWrapper.getDefault().testHeart();
                        framework.removeMessage(testHeartRunnble);
                        framework.postMessage(testHeartRunnble, true, 60 * 1000L);
                        break;
                }
            }
            return true;
            case "get_heart": {
                // Same model split as test_heart but without a timeout; the list of readings comes
                // from the getHeart reply.
                switch (model) {
                    case MODEL_PAPA:
                        setResult(null);
                        break;
                    case MODEL_PAPA_BS:
                        BleUtilWrapper.getDefault().getHeart();
                        break;
                }
            }
            return true;
            case "get_firmware_version": {
                // The firmware version is answered by the "getDeviceInfo" reply, whose "version"
                // key becomes the result.
                BleUtilWrapper.getDefault().getDeviceInfo();
                try {
                    String result = (String) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "set_sport_target": {
                // The step target is forwarded without a range check.
                int target = (int) args.get("arg0");
                BleUtilWrapper.getDefault().setSportTarget(target);
                try {
                    Boolean result = (Boolean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "set_persion_info": {
                int height = (int) args.get("arg0");
                int weight = (int) args.get("arg1");
                int sex = (int) args.get("arg2");
                int walksteps = (int) args.get("arg3");
                int jogsteps = (int) args.get("arg4");
                int runsteps = (int) args.get("arg5");
                int age = (int) args.get("arg6");
                // Each stride value must lie in 1 to 255 and is checked before anything is sent;
                // height, weight, sex and age go to the device unchecked.
                if (walksteps < 1 || walksteps > 255) {
                    throw new IllegalArgumentException("Illegal steps: " + walksteps);
                }
                if (jogsteps < 1 || jogsteps > 255) {
                    throw new IllegalArgumentException("Illegal steps: " + jogsteps);
                }
                if (runsteps < 1 || runsteps > 255) {
                    throw new IllegalArgumentException("Illegal steps: " + runsteps);
                }
                BleUtilWrapper.getDefault().setPersionInfo(height, weight, sex, walksteps, jogsteps, runsteps, age);
                try {
                    Boolean result = (Boolean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "sync_time": {
                BleUtilWrapper.getDefault().setSyncTime();
                try {
                    Boolean result = (Boolean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "set_switch_state": {
                int call = (int) args.get("arg0");
                int sms = (int) args.get("arg1");
                int notify = (int) args.get("arg2");
                int disconnect = (int) args.get("arg3");
                int raise = (int) args.get("arg4");
                // MODEL_PAPA_BS reads two extra flags, arg5 and arg6, and uses the N056 command;
                // for any other model code nothing is sent, yet getResult is still read.
                switch (model) {
                    case MODEL_PAPA:
                        BleUtilWrapper.getDefault().setSwitchState(call, sms, notify, disconnect, raise);
                        break;
                    case MODEL_PAPA_BS:
                        int lowMoney = (int) args.get("arg5");
                        int sedentary = (int) args.get("arg6");
                        BleUtilWrapper.getDefault().setSwitchStateN056(call, sms, notify, disconnect, raise, lowMoney, sedentary);
                        break;
                }
                try {
                    Boolean result = (Boolean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_switch_state": {
                // The command variant follows the model, and both replies are decoded by the same
                // getBluetoothData case.
                switch (model) {
                    case MODEL_PAPA:
                        BleUtilWrapper.getDefault().getSwitchState();
                        break;
                    case MODEL_PAPA_BS:
                        BleUtilWrapper.getDefault().getSwitchStateN056();
                        break;
                }
                try {
                    SwitchStateBean result = (SwitchStateBean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "set_alarm": {
                int index = (int) args.get("arg0");
                boolean enabled = (boolean) args.get("arg1");
                String repeat = (String) args.get("arg2");
                int hour = (int) args.get("arg3");
                int minutes = (int) args.get("arg4");
                // The allowed alarm index follows the model: 0 to 2 for MODEL_PAPA and 0 to 4 for
                // MODEL_PAPA_BS, matching the three or five alarms the getAlarm reply decodes.
                // Other model codes skip the index check.
                switch (model) {
                    case MODEL_PAPA:
                        if (index < 0 || index > 2) {
                            throw new IllegalArgumentException("Illegal alarm index: " + index);
                        }
                        break;
                    case MODEL_PAPA_BS:
                        if (index < 0 || index > 4) {
                            throw new IllegalArgumentException("Illegal alarm index: " + index);
                        }
                        break;
                }
                // repeat is a binary string of up to seven day bits; Integer.parseInt throws
                // NumberFormatException on any character other than 0 or 1, and seven bits can be
                // at most 0x7f. Example: "0000011" is sent as 3.
                if (TextUtils.isEmpty(repeat) || repeat.length() > 7 || Integer.parseInt(repeat, 2) > 0x7f) {
                    throw new IllegalArgumentException("Illegal repeat: " + repeat);
                }
                // Hours run from 0 to 23 and minutes from 0 to 59.
                if (hour < 0 || hour > 23) {
                    throw new IllegalArgumentException("Illegal hour: " + hour);
                }
                if (minutes < 0 || minutes > 59) {
                    throw new IllegalArgumentException("Illegal minute: " + minutes);
                }
                // enabled travels as 1 or 0 and the repeat bits as an int.
                BleUtilWrapper.getDefault().setAlarm(index, enabled ? 1 : 0, Integer.parseInt(repeat, 2), hour,
                        minutes);
                try {
                    Boolean result = (Boolean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_alarm": {
                BleUtilWrapper.getDefault().getAlarm();
                try {
                    // Unchecked cast; the getAlarm callback stores an ArrayList of AlarmBean.
                    List<AlarmBean> result = (List<AlarmBean>) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_sentary_remind": {
                switch (model) {
                    case MODEL_PAPA:
                        try {
                            Map<String, String> result = (Map<String, String>) getResult();
                            return result;
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    case MODEL_PAPA_BS:
                        break;
                }
                // The reply map is handed back whole, for success and failure alike, so callers
                // read its keys themselves.
                BleUtilWrapper.getDefault().getSentaryRemind();
                try {
                    Map<String, String> result = (Map<String, String>) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "set_sentary_remind": {
                switch (model) {
                    case MODEL_PAPA:
                        try {
                            Boolean result = (Boolean) getResult();
                            return result;
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    case MODEL_PAPA_BS:
                        break;
                }
                // weekFlag uses the same seven-bit binary format as the alarm repeat string; the
                // local interval here is the reminder period and shadows the timeout field of the
                // same name.
                String weekFlag = (String) args.get("arg0");
                int interval = (int) args.get("arg1");
                int startHour = (int) args.get("arg2");
                int startMinutes = (int) args.get("arg3");
                int endHour = (int) args.get("arg4");
                int endMinutes = (int) args.get("arg5");
                // The reminder period must be 15 to 60; start and end times are each checked as
                // hour 0 to 23 and minute 0 to 59, but not against each other.
                if (interval < 15 || interval > 60) {
                    throw new IllegalArgumentException("Illegal interval: " + interval);
                }
                if (TextUtils.isEmpty(weekFlag) || weekFlag.length() > 7 || Integer.parseInt(weekFlag, 2) > 0x7f) {
                    throw new IllegalArgumentException("Illegal week: " + weekFlag);
                }
                if (startHour < 0 || startHour > 23) {
                    throw new IllegalArgumentException("Illegal startHour: " + startHour);
                }
                if (startMinutes < 0 || startMinutes > 59) {
                    throw new IllegalArgumentException("Illegal startMin: " + startMinutes);
                }
                if (endHour < 0 || endHour > 23) {
                    throw new IllegalArgumentException("Illegal endHour: " + endHour);
                }
                if (endMinutes < 0 || endMinutes > 59) {
                    throw new IllegalArgumentException("Illegal endMin: " + endMinutes);
                }
                BleUtilWrapper.getDefault().setSentaryRemind(Integer.parseInt(weekFlag, 2), interval, startHour, startMinutes, endHour, endMinutes);
                try {
                    Boolean result = (Boolean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            // 设置设备提醒开关
            case "set_remind": {
                // The id and name are forwarded unchecked; the outcome comes from the "setRemind"
                // reply.
                int id = (int) args.get("arg0");
                String name = (String) args.get("arg1");
                BleUtilWrapper.getDefault().setRemind(id, name);
                try {
                    Boolean result = (Boolean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_nfc": {
                BleUtilWrapper.getDefault().getNFC();
                try {
                    String result = (String) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "set_nfc": {
                // The value is forwarded unchecked; the outcome comes from the "setNFC" reply.
                String value = (String) args.get("arg0");
                BleUtilWrapper.getDefault().setNFC(value);
                try {
                    Boolean result = (Boolean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "se_power": {
                // sePower is kept in a field because the SEPowerState callback compares the reply
                // against it; only ISe.STATE_SE_POWER_OFF and ISe.STATE_SE_POWER_ON yield a result
                // there.
                sePower = (int) args.get("arg0");
                BleUtilWrapper.getDefault().SEPowerState(sePower);
                try {
                    Boolean result = (Boolean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "send_apdu": {
                // arg0 is the raw command bytes; the reply arrives under head "SendAPDU" and is
                // returned as text with spaces removed.
                byte[] data = (byte[]) args.get("arg0");
                BleUtilWrapper.getDefault().sendAPDU(data);
                try {
                    String result = (String) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_zone": {
                // Answered by the "getWathcZone" reply, whose "zone" key becomes the result.
                BleUtilWrapper.getDefault().getWathcZone();
                try {
                    String result = (String) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "set_call_state": {
                // The state and name are forwarded unchecked; the outcome comes from the
                // "setCallState" reply.
                int state = (int) args.get("arg0");
                String name = (String) args.get("arg1");
                BleUtilWrapper.getDefault().setCallState(state, name);
                try {
                    Boolean result = (Boolean) getResult();
                    return result;
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
            return true;
            case "get_ble_state": {
                // No command is sent: the answer combines the wrapper's link state with the
                // isConnected flag kept by the connect callbacks.
                return BleUtilWrapper.getDefault().getBleState() && isConnected;
            }
        }
        // Reached only for ids no case handles, since every case ends in a return.
        throw new IllegalArgumentException("Unknown actionId: " + actionId);
    }

    /**
     * Handles link-state changes. Each call first cancels the pending connect or disconnect
     * timeout, then answers the current action: for "connect", state 1 or 3 means connected and
     * any other state stores false; for "disconnect", only state 0 stores true. During other
     * actions the call only cancels the timeout.
     */
    @Override
    public void getBluetoothConnectState(int state) {
        // 清除掉队列中connectRunnble
        framework.removeMessage(connectRunnble);
        if ("connect".equals(actionId)) {
            if (state == 1 || state == 3) {
                isConnected = true;
                // The model comes from the scanned name of the device whose MAC equals curMacAddr:
                // "PAPA" gives 0 and "PAPA-BS" gives 1, compared after uppercasing. If no cached
                // device matches, or its name is neither, the model keeps its previous value.
                // Example: a cached "papa-bs" with the same MAC sets model to 1.
                for (BleDevice device : bleDeviceCache) {
                    String addr = device.getDeviceMac();
                    String name = device.getDeviceName();
                    if (!TextUtils.isEmpty(curMacAddr) && curMacAddr.equals(addr)) {
                        if ("PAPA".equals(name.toUpperCase(Locale.getDefault()))) {
                            model = MODEL_PAPA;
                        } else if ("PAPA-BS".equals(name.toUpperCase(Locale.getDefault()))) {
                            model = MODEL_PAPA_BS;
                        }
                        break;
                    }
                }
                LogUtil.d("Device model: " + model);
                // In secure mode the result waits for the connectDeviceSure reply, so a fresh
                // interval-second timeout covers that step; otherwise the link being up is itself
                // the result.
                if (isSure) {
                    BleUtilWrapper.getDefault().connectDeviceSure();
                    // 清除掉队列中connectRunnble
                    framework.removeMessage(connectRunnble);
                    framework.postMessage(connectRunnble, true, interval * 1000L);
                } else {
                    setResult(true);
                }
            } else {
                setResult(false);
            }
        } else if ("disconnect".equals(actionId)) {
            if (state == 0) {
                isConnected = false;
                setResult(true);
            } else {
                setResult(false);
            }
        }
    }

    /**
     * Decodes one device reply: the "head" key names the command being answered and "result" is
     * "Success" or "Fail". A case stores a value only when actionId is the action that sent that
     * command, so replies arriving during another action are dropped. A head with no case throws
     * IllegalArgumentException, and a result other than those two strings stores nothing in most
     * cases.
     */
    @Override
    public void getBluetoothData(Map<String, String> data) {
        String head = data.get("head");
        String result = data.get("result");
        // 清除掉队列中connectRunnble
        framework.removeMessage(connectRunnble);
        // Before the switch, every reply cancels the pending connect or disconnect timeout, not
        // only the connectDeviceSure reply. A map without "head" makes head null, and switching on
        // it throws NullPointerException.
        switch (head) {
            case "connectDeviceSure": {
                if ("connect".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(true);
                    } else if ("Fail".equals(result)) {
                        setResult(false);
                        // 进行强制断开
                        if (BleUtilWrapper.getDefault().getBleState()) {
                            // After a failed secure step the link is dropped if it is still up, so
                            // a failed connect leaves no open connection.
                            BleUtilWrapper.getDefault().disconnectDevice();
                        }
                    }
                }
            }
            break;
            case "getDeviceTime": {
                if ("get_device_time".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(data.get("time"));
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
            }
            break;
            case "getDeviceBattery": {
                if ("get_device_battery".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(data.get("level"));
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
            }
            break;
            case "getPersionInfo": {
                if ("get_persion_info".equals(actionId)) {
                    if ("Success".equals(result)) {
                        BlePersionDataBean bean = new BlePersionDataBean();
                        bean.height = data.get("height");
                        bean.weight = data.get("weight");
                        bean.sex = data.get("sex");
                        bean.walkingStep = data.get("walkingStep");
                        bean.jogingStep = data.get("jogingStep");
                        bean.runningStep = data.get("runningStep");
                        bean.age = data.get("age");
                        setResult(bean);
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
            }
            break;
            case "getOneHourSportData": {
                if ("get_one_hour_sport_data".equals(actionId)) {
                    if ("Success".equals(result)) {
                        BleOneHourSportDataBean bean = new BleOneHourSportDataBean();
                        // The date and hourly-step fields are kept as the device's strings.
                        bean.date = data.get("date");
                        bean.oneHourSepts = data.get("oneHourSepts");
                        setResult(bean);
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
            }
            break;
            case "getSportData": {
                if ("get_sport_data".equals(actionId)) {
                    if ("Success".equals(result)) {
                        // Any missing or non-numeric count makes Integer.parseInt throw, and the
                        // reply then stores null instead of a partial bean.
                        try {
                            BleSportData bean = new BleSportData();
                            bean.steps = Integer.parseInt(data.get("steps"));
                            bean.distance = Integer.parseInt(data.get("distance"));
                            bean.calories = Integer.parseInt(data.get("calories"));
                            // time comes from the dayIndex of the request, not from the reply.
                            bean.time = String.valueOf(HealthyUtil.getTenLongTimeWithDay(dayIndex));
                            try {
                                // With no date in the reply the date is derived from time through
                                // DateUtil; otherwise the device date is parsed and reformatted
                                // with dateFormat. A date that fails either way leaves bean.date
                                // unset instead of failing the reply.
                                bean.date = TextUtils.isEmpty(data.get("date")) ?
                                        DateUtil.getDateOfTreatment(bean.time, DateUtil.JUST_DATE_HAVE_CONNECTOR) :
                                        dateFormat.format(dateFormat.parse(data.get("date")));
                            } catch (Exception e) {
                                // ignore
                            }
                            bean.run = Integer.parseInt(data.get("run"));
                            bean.walk = Integer.parseInt(data.get("walk"));
                            bean.jog = Integer.parseInt(data.get("jog"));
                            bean.sleepTime = data.get("sleepTime");
                            setResult(bean);
                        } catch (Exception e) {
                            setResult(null);
                        }
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
            }
            break;
            case "getSleepData": {
                if ("get_sleep_data".equals(actionId)) {
                    if ("Success".equals(result)) {
                        int deepDuration = 0;
                        int shallowDuration = 0;
                        // The sleep string holds space-separated codes, and the first 96 are
                        // counted: "0" as deep, "1" or "2" as shallow, any other code as neither.
                        // Example: "0 0 1 2 3" at the start counts 2 deep and 2 shallow.
                        String[] split = data.get("sleepData").split(" ");
                        for (int i = 0; i < 96; i++) {
                            if (split[i].equals("0")) {
                                deepDuration++;
                            } else if (split[i].equals("1") || split[i].equals("2")) {
                                shallowDuration++;
                            }
                        }
                        BleSleepData bean = new BleSleepData();
                        bean.sleepData = data.get("sleepData");
                        bean.deepDuration = deepDuration;
                        bean.shallowDuration = shallowDuration;
                        bean.time = String.valueOf(HealthyUtil.getTenLongTimeWithDay(dayIndex));
                        try {
                            bean.date = TextUtils.isEmpty(data.get("date")) ?
                                    DateUtil.getDateOfTreatment(bean.time,
                                            DateUtil.JUST_DATE_HAVE_CONNECTOR) :
                                    dateFormat.format(dateFormat.parse(
                                            data.get("date")));
                        } catch (Exception e) {
                            // ignore
                        }
                        // 2 * 96 - 1 = 191 characters, which covers 96 one-character codes and the
                        // 95 spaces between them, with no trailing space.
                        bean.detail = bean.sleepData.substring(0, 2 * 96 - 1);
                        // Sleep time is derived from the number of deep plus shallow slots.
                        bean.sleepTime = HealthyUtil.parseSleepData(deepDuration + shallowDuration);
                        setResult(bean);
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
            }
            break;
            case "getSportTarget": {
                if ("get_sport_target".equals(actionId)) {
                    if ("Success".equals(result)) {
                        try {
                            // Spaces inside the value are removed before parsing, so "10 000"
                            // becomes 10000; a failed parse or a "Fail" reply stores 0, not null.
                            setResult(Integer.parseInt(data.get("target").replace(" ", "").trim()));
                        } catch (Exception e) {
                            setResult(0);
                        }
                    } else if ("Fail".equals(result)) {
                        setResult(0);
                    }
                }
            }
            break;
            case "testHeart": {
                if ("test_heart".equals(actionId)) {
                    // Any testHeart reply cancels the 60-second timeout, whether it succeeded or
                    // failed.
                    framework.removeMessage(testHeartRunnble);
                    if ("Success".equals(result)) {
                        setResult(data.get("value").replace(" ", "").trim());
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
            }
            break;
            case "getHeart": {
                if ("get_heart".equals(actionId)) {
                    if ("Success".equals(result)) {
                        List<BleHeartRateDataBean> value = new ArrayList<>();
                        // Readings come as numbered key pairs dateN and valueN starting at 0; the
                        // loop stops at the first index missing either key. Example: date0,
                        // value0, date1, value1 and a lone date2 give two beans.
                        for (int i = 0; ; i++) {
                            String date = "date" + i;
                            String heartValue = "value" + i;
                            if (data.containsKey(date) && data.containsKey(heartValue)) {
                                BleHeartRateDataBean bean = new BleHeartRateDataBean();
                                bean.date = data.get(date);
                                bean.value = Integer.valueOf(data.get(heartValue));
                                value.add(bean);
                            } else {
                                break;
                            }
                        }
                        setResult(value);
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
            }
            break;
            case "getSwitchState":
            case "getSwitchStateN056": {
                if ("get_switch_state".equals(actionId)) {
                    if ("Success".equals(result)) {
                        // Each flag is set only when its key is present, and only the value 1
                        // counts as on; absent keys leave the bean's defaults, and a non-numeric
                        // value makes Integer.valueOf throw.
                        SwitchStateBean bean = new SwitchStateBean();
                        if (data.containsKey("disconnectSwitch")) {
                            bean.disconnect = Integer.valueOf(data.get("disconnectSwitch")) == 1;
                        }
                        if (data.containsKey("notifySwitch")) {
                            bean.notify = Integer.valueOf(data.get("notifySwitch")) == 1;
                        }
                        if (data.containsKey("callSwitch")) {
                            bean.call = Integer.valueOf(data.get("callSwitch")) == 1;
                        }
                        if (data.containsKey("smsSwitch")) {
                            bean.sms = Integer.valueOf(data.get("smsSwitch")) == 1;
                        }
                        if (data.containsKey("raise")) {
                            bean.raise = Integer.valueOf(data.get("raise")) == 1;
                        }
                        if (data.containsKey("lowMoney")) {
                            bean.lowMoney = Integer.valueOf(data.get("lowMoney")) == 1;
                        }
                        if (data.containsKey("sedentary")) {
                            bean.sentary = Integer.valueOf(data.get("sedentary")) == 1;
                        }
                        setResult(bean);
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
            }
            break;
            case "getAlarm": {
                if ("get_alarm".equals(actionId)) {
                    if ("Success".equals(result)) {
                        // Alarm keys are prefixed one to five; the model decides how many are
                        // read, 3 for MODEL_PAPA and 5 for MODEL_PAPA_BS, and any other model code
                        // yields an empty list.
                        String[] key = {"one", "two", "three", "four", "five"};
                        List<AlarmBean> alarms = new ArrayList<>();
                        int max = 0;
                        switch (model) {
                            case MODEL_PAPA:
                                max = 3;
                                break;
                            case MODEL_PAPA_BS:
                                max = 5;
                                break;
                        }
                        for (int i = 0; i < max; i++) {
                            AlarmBean alarm = new AlarmBean();
                            alarm.id = i;
                            String ALARM_SWITCH = key[i] + "AlarmSwitch";
                            if (data.containsKey(ALARM_SWITCH)) {
                                alarm.alarmSwitch = Integer.valueOf(data
                                        .get(ALARM_SWITCH)) == 1;
                            }
                            String ALARM_WEEK = key[i] + "AlarmWeek";
                            if (data.containsKey(ALARM_WEEK)) {
                                // The week value is turned back into a seven-character bit string
                                // by left-padding with zeros. Example: 3 gives "11", then five
                                // zeros are prepended to make "0000011", the same format set_alarm
                                // accepts.
                                alarm.repeat = Integer
                                        .toBinaryString(Integer.valueOf(data
                                                .get(ALARM_WEEK)));
                                if (!TextUtils.isEmpty(alarm.repeat)) {
                                    int len = alarm.repeat.length();
                                    for (int j = 7; j > len; j--) {
                                        alarm.repeat = "0"
                                                + alarm.repeat;
                                    }
                                }
                            }
                            String ALARM_HOUR = key[i] + "AlarmHour";
                            if (data.containsKey(ALARM_HOUR)) {
                                alarm.hour = Integer
                                        .valueOf(data.get(ALARM_HOUR));
                            }
                            String ALARM_MIN = key[i]
                                    + "AlarmMinutes";
                            if (data.containsKey(ALARM_MIN)) {
                                alarm.minutes = Integer
                                        .valueOf(data.get(ALARM_MIN));
                            }
                            alarms.add(alarm);
                        }
                        setResult(alarms);
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
            }
            break;
            case "getSentaryRemind":
                if ("get_sentary_remind".equals(actionId)) {
                    if ("Success".equals(result)) {
                        // The whole reply map, head and result keys included, is stored for
                        // success and failure alike.
                        setResult(data);
                    } else if ("Fail".equals(result)) {
                        setResult(data);
                    }
                }
                break;
            case "setSentaryRemind":
                if ("set_sentary_remind".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(true);
                    } else if ("Fail".equals(result)) {
                        setResult(false);
                    }
                }
                break;
            case "setRemind":
                if ("set_remind".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(true);
                    } else if ("Fail".equals(result)) {
                        setResult(false);
                    }
                }
                break;
            case "getNFC":
                if ("get_nfc".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(data.get("value").replace(" ", "").trim());
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
                break;
            case "setNFC":
                if ("set_nfc".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(true);
                    } else if ("Fail".equals(result)) {
                        setResult(false);
                    }
                }
                break;
            case "SEPowerState":
                if ("se_power".equals(actionId)) {
                    // attr has its spaces removed and is uppercased before the comparisons, so
                    // spacing and letter case in the reply don't matter.
                    String attr = data.get("attr");
                    attr = attr.replace(" ", "").trim().toUpperCase(Locale.getDefault());
                    // The expected reply depends on the requested state: power off expects exactly
                    // "00", and power on expects more than two characters starting with "013B".
                    // Any other sePower value stores nothing.
                    switch (sePower) {
                        case ISe.STATE_SE_POWER_OFF:
                            if ("00".equals(attr)) {
                                setResult(true);
                            } else {
                                setResult(false);
                            }
                            break;
                        case ISe.STATE_SE_POWER_ON:
                            if (attr.length() > 2 && attr.startsWith("013B")) {
                                setResult(true);
                            } else {
                                setResult(false);
                            }
                            break;
                    }
                }
                break;
            case "SendAPDU":
                if ("send_apdu".equals(actionId)) {
                    // This head carries the response text in the result field itself, so it is
                    // returned with spaces removed and without a Success or Fail check.
                    setResult(result.replace(" ", "").trim());
                }
                break;
            case "getWathcZone":
                if ("get_zone".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(data.get("zone"));
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
                break;
            case "setCallState":
                if ("set_call_state".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(true);
                    } else if ("Fail".equals(result)) {
                        setResult(false);
                    }
                }
                break;
            case "setSyncTime":
                if ("sync_time".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(true);
                    } else if ("Fail".equals(result)) {
                        setResult(false);
                    }
                }
                break;
            case "getDeviceInfo":
                if ("get_firmware_version".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(data.get("version"));
                    } else if ("Fail".equals(result)) {
                        setResult(null);
                    }
                }
                break;
            case "setSportTarget":
                if ("set_sport_target".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(true);
                    } else if ("Fail".equals(result)) {
                        setResult(false);
                    }
                }
                break;
            case "setPersionInfo":
                if ("set_persion_info".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(true);
                    } else if ("Fail".equals(result)) {
                        setResult(false);
                    }
                }
                break;
            case "setSwitchState":
            case "setSwitchStateN056":
                if ("set_switch_state".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(true);
                    } else if ("Fail".equals(result)) {
                        setResult(false);
                    }
                }
                break;
            case "setAlarm":
                if ("set_alarm".equals(actionId)) {
                    if ("Success".equals(result)) {
                        setResult(true);
                    } else if ("Fail".equals(result)) {
                        setResult(false);
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown head: " + head);
        }
    }

    @Override
    public void getBluetoothRSSI(int state, int rssi) {
        // 无需实现
    }

    /**
     * Called for each device seen during a scan. Builds a BleDevice from the name, MAC and RSSI,
     * caches it if its name is listed, passes the filter and isn't cached yet, and during
     * "scanning" also reports it at once.
     */
    @Override
    public void getDeviceForScan(BluetoothDevice bluetoothDevice, int rssi) {
        BleDevice device = null;
        if (bleDevice == null) {
            bleDevice = new BleDevice();
            device = bleDevice;
        } else {
            try {
                device = bleDevice.clone();
            } catch (CloneNotSupportedException e) {
                // ignore
            }
        }

        // A device with no name is stored as "n/a" and is cached only if that name is listed.
        String name = bluetoothDevice.getName();
        if (TextUtils.isEmpty(name)) {
            name = "n/a";
        }
        device.setDeviceName(name);
        device.setDeviceMac(bluetoothDevice.getAddress());
        device.setRssi(rssi);
        LogUtil.d("device: " + device);
        // contains uses BleDevice's equals, which decides whether a later sighting of a device
        // counts as already cached.
        if (!bleDeviceCache.contains(device) && getBleDeviceList().contains(name.toUpperCase(Locale.getDefault()))) {
            if (TextUtils.isEmpty(deviceNameFilter)) {
                bleDeviceCache.add(device);
            } else if (name.equalsIgnoreCase(deviceNameFilter)) {
                bleDeviceCache.add(device);
            }
        }
        if ("start_scan".equals(actionId)) {
            // During start_scan any pending ConnectRunnble is cancelled.
            framework.removeMessage(connectRunnble);
        } else if ("scanning".equals(actionId)) {
            // During "scanning" a matching device is passed to setResult on every sighting,
            // whether or not it was already cached.
            if (getBleDeviceList().contains(name.toUpperCase(Locale.getDefault()))) {
                if (TextUtils.isEmpty(deviceNameFilter)) {
                    setResult(device);
                } else if (name.equalsIgnoreCase(deviceNameFilter)) {
                    setResult(device);
                }
            }
        }
    }

    /** 扫描任务 */
    class ScanRunnble implements Runnable {

        /**
         * Scan timeout: stops the scan and clears the filter. For start_scan it sorts the cache by
         * BleDevice's natural order and stores the whole list, empty if nothing matched; for
         * "scanning" it only empties the cache so the next pass starts fresh.
         */
        @Override
        public void run() {
            deviceNameFilter = null;
            BleUtilWrapper.getDefault().stopScan();
            if ("start_scan".equals(actionId)) {
                if (bleDeviceCache.size() > 0) {
                    Collections.sort(bleDeviceCache);
                }
                LogUtil.v("[ScanRunnble] run: actionId=" + actionId + ", bleDeviceCache=" + String.valueOf(bleDeviceCache));
                setResult(bleDeviceCache);
            } else if ("scanning".equals(actionId)) {
                bleDeviceCache.clear();
            }
        }

    }

    /** 连接任务 */
    class ConnectRunnble implements Runnable {

        /**
         * Connect and disconnect timeout. A connect with no answer in time stores false and drops
         * the link if isConnected says it came up; a disconnect with no callback within 3 seconds
         * is treated as done and stores true.
         */
        @Override
        public void run() {
            if ("connect".equals(actionId)) {
                LogUtil.w("Connect ble device %s timeout", TextUtils.isEmpty(curMacAddr) ? "n/a" : curMacAddr);
                setResult(false);
                if (isConnected) {
                    BleUtilWrapper.getDefault().disconnectDevice();
                }
            } else if ("disconnect".equals(actionId)) {
                LogUtil.w("Disconnect ble device %s timeout", TextUtils.isEmpty(curMacAddr) ? "n/a" : curMacAddr);
                isConnected = false;
                setResult(true);
            }
        }

    }

    /**
     * Posted by test_heart for MODEL_PAPA_BS; after 60 seconds without a testHeart reply it stores
     * null as the result.
     */
    class TestHeartRunnble implements Runnable {

        @Override
        public void run() {
            LogUtil.w("Test heart timeout");
            setResult(null);
        }

    }

}
