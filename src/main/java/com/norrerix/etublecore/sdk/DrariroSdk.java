/*
 * Exposes a DrariroService device as a BlePlugin. execute takes an action id plus PluginArgs with
 * positional keys arg0, arg1 and arg2. It calls the matching DrariroService method and converts
 * the garrira reply types into this package's BleDevice and health data classes. attach must run
 * first, since it fetches the service every action uses. Callback actions pass their converted
 * value to setResult. Sport, sleep, send_apdu and se_power also return getResult, and the last two
 * run their service call on the framework thread pool. The last MAC address, the confirm flag and
 * the scan list persist in fields between calls.
 */
package com.norrerix.etublecore.sdk;

import android.content.Context;
import android.text.TextUtils;

import garrira.BleSleepData;
import garrira.BleSportData;
import garrira.OnRespListener;
import garrira.RespBean;

import com.norrerix.etublecore.BleDevice;
import com.norrerix.etublecore.business.BlePlugin;
import com.norrerix.etublecore.business.se.ISe;
import com.norrerix.etublecore.framework.PluginArgs;
import com.drariro.api.ble.DrariroService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.solsavia.components.logger.LogUtil;

/**
 * A plugin that maps string action ids onto DrariroService calls. Asynchronous results go back
 * through setResult.
 */
public class DrariroSdk extends BlePlugin {
    /**
     * Used when the wait argument is zero or negative. It is passed to the service as given, in
     * whatever unit DrariroService uses.
     */
    private static final int TIMER_INTERVAL = 15;
    private DrariroService drariroService;
    /**
     * Shared across scans: both scan actions clear it at their start, and start_scan hands this
     * same list object to setResult.
     */
    private List<BleDevice> bleDeviceCache = new ArrayList<>();
    /**
     * Kept between connect calls. When arg0 is not a String, the previous address stays in use.
     */
    private String curMacAddr;
    /**
     * Starts false and keeps its last value when arg2 cannot be read.
     */
    private boolean isSure;

    @Override
    protected void attach(Context context) {
        super.attach(context);
        // Every action in execute dereferences drariroService, so execute before attach throws
        // NullPointerException.
        drariroService = DrariroService.getInstance(context);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    /**
     * Empty: the service is not stopped or disconnected when the plugin is released.
     */
    @Override
    protected void release() {

    }

    /**
     * Unknown ids throw IllegalArgumentException. Actions that only break out of the switch return
     * true right after issuing the request, while their real result arrives later through
     * setResult.
     */
    @Override
    public Object execute(String actionId, PluginArgs args) throws Exception {
        switch (actionId) {
            case "scanning":
                // search a BLE device and return it
                bleDeviceCache.clear();
                // Declared here and reused by start_scan and connect, which is legal because all
                // cases share one switch scope. Each case assigns it before use.
                int wait;
                try {
                    // A missing arg0 makes the int cast throw, which sets wait to 0 rather than
                    // TIMER_INTERVAL. For example, arg0 = 5 gives 5, arg0 = 0 gives 15, and no
                    // arg0 gives 0.
                    int arg = (int) args.get("arg0");
                    if (arg > 0) {
                        wait = arg;
                    } else {
                        wait = TIMER_INTERVAL;
                    }
                } catch (Exception e) {
                    wait = 0;
                }
                drariroService.scanningDevice(wait, new OnRespListener<RespBean<garrira.BleDevice>>() {

                    @Override
                    public void onResponse(RespBean<garrira.BleDevice> bleDeviceRespBean) {
                        // Only a non-null device reaches setResult. If the conversion throws,
                        // setResult gets null instead.
                        garrira.BleDevice bleDevice = bleDeviceRespBean.result;
                        if (bleDevice != null) {
                            try {
                                BleDevice bleDeviceTemp = new BleDevice();
                                bleDeviceTemp.setDeviceId(bleDevice.getDeviceId());
                                bleDeviceTemp.setDeviceMac(bleDevice.getDeviceMac());
                                bleDeviceTemp.setDeviceName(bleDevice.getDeviceName());
                                bleDeviceTemp.setRssi(bleDevice.getRssi());
                                setResult(bleDeviceTemp);
                            } catch (Exception e) {
                                setResult(null);
                            }
                        }
                    }
                });
                break;
            case "start_scan":
                // search all the BLE devices, sort them and return the list
                bleDeviceCache.clear();
                try {
                    // Same wait rule as scanning: a positive arg0 is used, zero or negative gives
                    // 15, and an unreadable value gives 0.
                    int arg = (int) args.get("arg0");
                    if (arg > 0) {
                        wait = arg;
                    } else {
                        wait = TIMER_INTERVAL;
                    }
                } catch (Exception e) {
                    wait = 0;
                }
                drariroService.startScanDevice(wait, new OnRespListener<RespBean<List<garrira.BleDevice>>>() {

                    @Override
                    public void onResponse(RespBean<List<garrira.BleDevice>> listRespBean) {
                        List<garrira.BleDevice> bleDeviceList = listRespBean.result;
                        LogUtil.d("bleDeviceList: " + bleDeviceList);
                        // A null result list reports no devices.
                        Iterator<garrira.BleDevice> it = bleDeviceList != null ? bleDeviceList.iterator()
                                : Collections.<garrira.BleDevice>emptyIterator();
                        while (it.hasNext()) {
                            garrira.BleDevice bleDevice = it.next();
                            try {
                                BleDevice bleDeviceTemp = new BleDevice();
                                bleDeviceTemp.setDeviceId(bleDevice.getDeviceId());
                                bleDeviceTemp.setDeviceMac(bleDevice.getDeviceMac());
                                bleDeviceTemp.setDeviceName(bleDevice.getDeviceName());
                                bleDeviceTemp.setRssi(bleDevice.getRssi());
                                // Duplicates are skipped as judged by BleDevice.equals. A device
                                // whose conversion throws is dropped without stopping the loop.
                                if (!bleDeviceCache.contains(bleDeviceTemp)) {
                                    bleDeviceCache.add(bleDeviceTemp);
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (bleDeviceCache.size() > 0) {
                            // Order comes from BleDevice's natural ordering.
                            Collections.sort(bleDeviceCache);
                        }
                        // A caller keeping this list will see it emptied by the next scanning or
                        // start_scan call.
                        setResult(bleDeviceCache);
                    }
                });
                break;
            case "stop_scan":
                // The response is ignored, so execute returns true before the scan has actually
                // stopped.
                drariroService.stopScanDevice(new OnRespListener<RespBean<Void>>() {

                    @Override
                    public void onResponse(RespBean<Void> voidRespBean) {
                    }
                });
                break;
            case "connect":
                try {
                    // Same wait rule as the scans, but read from arg1.
                    int arg = (int) args.get("arg1");
                    if (arg > 0) {
                        wait = arg;
                    } else {
                        wait = TIMER_INTERVAL;
                    }
                } catch (Exception e) {
                    wait = 0;
                }
                try {
                    // A null arg0 casts cleanly and sets curMacAddr to null. A non-String arg0
                    // throws and keeps the old address.
                    String arg = (String) args.get("arg0");
                    curMacAddr = arg;
                } catch (Exception e) {
                }
                try {
                    boolean arg = (Boolean) args.get("arg2");
                    isSure = arg;
                } catch (Exception e) {
                }
                // Throws NullPointerException, not IllegalArgumentException, for a null or empty
                // MAC, and does so before any service call.
                if (TextUtils.isEmpty(curMacAddr)) {
                    throw new NullPointerException("BLE device mac address: " + curMacAddr);
                }
                drariroService.connectDevice(curMacAddr, wait, isSure, new OnRespListener<RespBean<Boolean>>() {

                    @Override
                    public void onResponse(RespBean<Boolean> booleanRespBean) {
                        LogUtil.v("connectDevice: " + booleanRespBean.result);
                        LogUtil.v("connState: " + drariroService.getConnState());
                        // Passes the service's Boolean as is, which may be null.
                        setResult(booleanRespBean.result);
                    }
                });
                break;
            case "disconnect":
                drariroService.disconnectDevice(new OnRespListener<RespBean<Boolean>>() {

                    @Override
                    public void onResponse(RespBean<Boolean> booleanRespBean) {
                        LogUtil.v("disconnectDevice: " + booleanRespBean.result);
                        setResult(booleanRespBean.result);
                    }
                });
                break;
            case "get_ble_state":
                // Answered synchronously from the service, with no setResult involved.
                return drariroService.getConnState();
            case "send_apdu":
                // A non-byte[] arg0 throws ClassCastException, which propagates out of execute.
                final byte[] apdu = (byte[]) args.get("arg0");
                framework.getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        String result = drariroService.sendAPDU(apdu);
                        setResult(result);
                    }
                });
                // Returns getResult cast to String. The value is the one the pooled task gives to
                // setResult.
                return (String) getResult();
            case "get_firmware_version":
                String ver = drariroService.getFirmwareVer();
                LogUtil.v("ver: " + ver);
                // Keeps the text after the first " v". For example, "Band v1.2" gives index 4 and
                // returns "1.2". Without " v", the index is -1 and substring(1) drops only the
                // first character.
                int index = ver.indexOf(" v");
                ver = ver.substring(index + 2);
                return ver;
            case "se_power":
                final int sePower = (int) args.get("arg0");
                framework.getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Values other than the two ISe constants run no service call and set no
                        // result.
                        if (sePower == ISe.STATE_SE_POWER_ON) {
                            boolean result = drariroService.sePowerOn();
                            setResult(result);
                        } else if (sePower == ISe.STATE_SE_POWER_OFF) {
                            boolean result = drariroService.sePowerOff();
                            setResult(result);
                        }
                    }
                });
                return (Boolean) getResult();
            case "get_sport_data":
                final int sportIndex = (int) args.get("arg0");
                drariroService.getSportData(sportIndex, new OnRespListener<RespBean<BleSportData>>() {

                    @Override
                    public void onResponse(RespBean<BleSportData> bleSportDataRespBean) {
                        BleSportData bleSportData = bleSportDataRespBean.result;
                        if (bleSportData != null) {
                            try {
                                com.norrerix.etublecore.business.health.BleSportData sportData = new com.norrerix.etublecore.business.health.BleSportData();
                                sportData.date = bleSportData.getDate();
                                // Calories are divided by 1000 on the way in. The other fields are
                                // copied unchanged.
                                sportData.calories = bleSportData.getCalories() / 1000;
                                sportData.steps = bleSportData.getSteps();
                                sportData.run = bleSportData.getRun();
                                sportData.walk = bleSportData.getWalk();
                                sportData.jog = bleSportData.getJog();
                                sportData.distance = bleSportData.getDistance();
                                setResult(sportData);
                            } catch (Exception e) {
                                setResult(null);
                            }
                        }
                    }
                });
                // If getResult holds a value of another type, the cast throws. The exception is
                // logged and the break leads to execute returning true instead of data.
                com.norrerix.etublecore.business.health.BleSportData sportData = null;
                try {
                    sportData = (com.norrerix.etublecore.business.health.BleSportData) getResult();
                } catch (Exception e) {
                    LogUtil.e(e);
                    break;
                }
                return sportData;
            case "get_sleep_data":
                final int sleepIndex = (int) args.get("arg0");
                drariroService.getSleepData(sleepIndex, new OnRespListener<RespBean<BleSleepData>>() {

                    @Override
                    public void onResponse(RespBean<BleSleepData> bleSleepDataRespBean) {
                        BleSleepData bleSleepData = bleSleepDataRespBean.result;
                        if (bleSleepData != null) {
                            try {
                                com.norrerix.etublecore.business.health.BleSleepData sleepData = new com.norrerix.etublecore.business.health.BleSleepData();
                                sleepData.date = bleSleepData.date;
                                // The service's shadowDuration field supplies shallowDuration.
                                sleepData.shallowDuration = bleSleepData.shadowDuration;
                                sleepData.deepDuration = bleSleepData.deepDuration;
                                sleepData.detail = bleSleepData.detail;
                                setResult(sleepData);
                            } catch (Exception e) {
                                setResult(null);
                            }
                        }
                    }
                });
                // Same fallback as the sport data: a failed cast is logged and execute returns
                // true.
                com.norrerix.etublecore.business.health.BleSleepData sleepData = null;
                try {
                    sleepData = (com.norrerix.etublecore.business.health.BleSleepData) getResult();
                } catch (Exception e) {
                    LogUtil.e(e);
                    break;
                }
                return sleepData;
            default:
                throw new IllegalArgumentException("Unknown actionId: " + actionId);
        }
        // Reached only by actions that break out of the switch.
        return true;
    }
}
