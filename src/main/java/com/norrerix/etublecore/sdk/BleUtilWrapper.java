/*
 * Wraps one shared BleUtils object behind IBleUtilInterface so the app layer can drive a BLE band:
 * scanning, connecting, SE power and APDU commands, and get/set commands for alarms, health data,
 * switches and reminders. init builds the single wrapper once. Its constructor obtains or creates
 * the BleUtils instance, gives it an inner listener, and resolves a firmware folder and file name.
 * Commands are plain calls on BleUtils that return nothing. Replies arrive later through the inner
 * listener, which logs them and passes them to the listener last given to setCallbackListener. The
 * package-private string constants hold the success and fail codes and the reply header names.
 */
package com.norrerix.etublecore.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.veltedor.leve.bluetooth.BleUtils;
import com.veltedor.lib.service.FileUtils;
import com.veltedor.lib.utils.CallBackDataListener;

import java.io.File;
import java.util.Map;

import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.util.HexDump;
import org.solsavia.components.util.SDUtil;

/**
 * 描述:关于IBleUtilInterface接口实现类
 */
public class BleUtilWrapper implements IBleUtilInterface {
    /**
     * 成功和失败响应码
     */
    static final String BLE_SUCCESS = "9000";
    /**
     * Package-private, so other classes in this package can compare reply values against these
     * codes without going through the interface.
     */
    static final String BLE_FAIL = "0000";

    /**
     * 蓝牙返回的头部
     */
    static final String XRZ_BLE_HEAD_CONNECT_DEVICE_SURE = "connectDeviceSure";
    /**
     * Header strings mirror the names of the command methods below, e.g. getSleepData.
     * SEPowerState and SendAPDU follow the BleUtils method names instead.
     */
    static final String XRZ_BLE_HEAD_GET_NFC = "getNFC";
    static final String XRZ_BLE_HEAD_GET_ALARM = "getAlarm";
    static final String XRZ_BLE_HEAD_DEVICE_INFO = "getDeviceInfo";
    static final String XRZ_BLE_HEAD_DEVICE_BATTERY = "getDeviceBattery";
    static final String XRZ_BLE_HEAD_DEVICE_TIME = "getDeviceTime";
    static final String XRZ_BLE_HEAD_GET_PERSION_INFO = "getPersionInfo";
    static final String XRZ_BLE_HEAD_SLEEP_DATA = "getSleepData";
    static final String XRZ_BLE_HEAD_SPORT_DATA = "getSportData";
    static final String XRZ_BLE_HEAD_ONE_HOUR_SPORT_DATA = "getOneHourSportData";
    static final String XRZ_BLE_HEAD_GET_SPORT_TARGET = "getSportTarget";
    static final String XRZ_BLE_HEAD_TEST_HEART = "testHeart";
    static final String XRZ_BLE_HEAD_GET_HEART = "getHeart";
    static final String XRZ_BLE_HEAD_GET_WATHC_ZONE = "getWathcZone";
    static final String XRZ_BLE_HEAD_SET_SYNC_TIME = "setSyncTime";
    static final String XRZ_BLE_HEAD_SET_ALARM = "setAlarm";
    static final String XRZ_BLE_HEAD_SET_PERSION_INFO = "setPersionInfo";
    static final String XRZ_BLE_HEAD_SET_SPORT_TARGET = "setSportTarget";
    static final String XRZ_BLE_HEAD_SET_SWITCH_STATE = "setSwitchState";
    static final String XRZ_BLE_HEAD_GET_SWITCH_STATE = "getSwitchState";
    static final String XRZ_BLE_HEAD_SET_SWITCH_STATE_N056 = "setSwitchStateN056";
    static final String XRZ_BLE_HEAD_GET_SWITCH_STATE_N056 = "getSwitchStateN056";
    static final String XRZ_BLE_HEAD_SET_CALL_STATE = "setCallState";
    static final String XRZ_BLE_HEAD_SET_REMIND = "setRemind";
    static final String XRZ_BLE_HEAD_SET_SENTARY_REMIND = "setSentaryRemind";
    static final String XRZ_BLE_HEAD_GET_SENTARY_REMIND = "getSentaryRemind";
    static final String XRZ_BLE_HEAD_SET_NFC = "setNFC";
    static final String XRZ_BLE_HEAD_SE_POWER_STATE = "SEPowerState";
    static final String XRZ_BLE_HEAD_SEND_APDU = "SendAPDU";
    /**
     * 固定成功
     */
    static final String XRZ_BLE_HEAD_SUCCESS = "Success";
    /**
     * 固定失败
     */

    static final String XRZ_BLE_HEAD_FAIL = "Fail";
    /**
     * 蓝牙工具类实例
     */
    private static IBleUtilInterface sInstance;
    /**
     * 蓝牙工具类
     */
    private static BleUtils sBleUtils;
    /**
     * 内存卡路径
     */
    private File root;
    /**
     * 固件存放路径
     */
    protected String firmwarePath;
    /**
     * 固件名称
     */
    protected String firmwareName;
    /**
     * 上下文
     */
    private Context context;

    /**
     * 回调接口
     */
    private CallBackDataListener callBackDataListener;

    /**
     * Reached only through init. It sets static state on FileUtils and BleUtils before any
     * BleUtils work. It reuses an existing BleUtils singleton when getInstance returns one and
     * otherwise builds one with this context. It ends by resolving the firmware path, which
     * touches external storage.
     */
    private BleUtilWrapper(Context context) {
        this.context = context;
        // FileUtils.mContext is a static field, so every FileUtils user in the process sees this
        // context from now on.
        FileUtils.mContext = context;
        // Static BleUtils setting, assigned before getInstance or the BleUtils constructor runs.
        BleUtils.balanceCardType = 2;
        // sBleUtils is static, so one BleUtils object backs the wrapper. This branch avoids
        // building a second BleUtils when one already exists.
        if (BleUtils.getInstance() == null) {
            sBleUtils = new BleUtils(context);
        } else {
            sBleUtils = BleUtils.getInstance();
        }
        // The listener is set on the BleUtils object here, before setCallbackListener has run.
        // Until the app calls setCallbackListener, forwarded callbacks are only logged.
        sBleUtils.setCallBackDataListener(new CallBackDataListenerImpl());
        // Must run after this.context is assigned, because getPath reads the context passed from
        // it.
        initUpgradeFile();
    }

    /**
     * Double-checked locking means only the first call builds the wrapper. Later calls, even with
     * a different Context, keep the first instance and its context in static fields.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (BleUtilWrapper.class) {
                if (sInstance == null) {
                    sInstance = new BleUtilWrapper(context);
                }
            }
        }
    }

    /**
     * Returns null until init has run at least once.
     */
    public static IBleUtilInterface getDefault() {
        return sInstance;
    }

    /**
     * 获取sdCard的路径
     */
    private String getPath(Context context) {
        // The result is cached in root. The first call takes the first entry of
        // SDUtil.getSDCardPath, appends btlinker_w/ and creates that folder if missing. Later
        // calls return root.getPath() without touching storage. Any exception, such as an empty
        // path list making get(0) throw, is swallowed and leaves path null.
        String path = null;
        if (root != null) {
            path = root.getPath();
        } else {
            try {
                String firstPath = SDUtil.getSDCardPath(context).get(0);
                root = new File(firstPath, "btlinker_w/");
                if (root != null && !root.exists()) {
                    // A failed mkdirs is only logged. The path is still returned even though the
                    // folder may not exist.
                    if (!root.mkdirs()) {
                        LogUtil.w("Create btlinker_w folder error!");
                    }
                }
                if (root != null) {
                    path = root.getAbsolutePath();
                }
            } catch (Exception e) {
            }
            LogUtil.v("path: " + path);
        }
        return path;
    }

    /**
     * 默认的文件路径和名字
     */
    private void initUpgradeFile() {
        // firmwarePath stays null when getPath could not resolve a storage folder.
        firmwarePath = getPath(context);
        LogUtil.v("firmwarePath: " + firmwarePath);
        // The name is fixed. Only the folder depends on the device's storage.
        firmwareName = "xju.zip";
    }

    /**
     * 接口和业务逻辑的回调
     */
    class CallBackDataListenerImpl implements CallBackDataListener {
        /**
         * 指令返回数据的回调
         *
         * @param map 回调的数据
         */
        @Override
        public void getBluetoothData(Map<String, String> map) {
            // The whole map is logged, so every key and value a reply carries appears in the log.
            LogUtil.v("map: " + map);
            // Each callback below logs the event and then forwards it unchanged to the listener
            // set by setCallbackListener, once there is one.
            if (callBackDataListener != null) {
                callBackDataListener.getBluetoothData(map);
            }
        }

        /**
         * 蓝牙连接结果的回调
         *
         * @param state 连接状态
         */
        @Override
        public void getBluetoothConnectState(int state) {
            // The state value is passed through unchanged. Its meaning is whatever BleUtils
            // reports.
            LogUtil.v("state: " + state);
            if (callBackDataListener != null) {
                callBackDataListener.getBluetoothConnectState(state);
            }

        }

        /**
         * 获取手环RSSI
         *
         * @param state 标志符
         * @param rssi  RSSI数值
         */
        @Override
        public void getBluetoothRSSI(int state, int rssi) {
            // Both the flag and the RSSI value go to the app listener exactly as BleUtils gives
            // them.
            LogUtil.v("state: " + state + ", rssi: " + rssi);
            if (callBackDataListener != null) {
                callBackDataListener.getBluetoothRSSI(state, rssi);
            }
        }

        /**
         * 设备扫描结果回调
         *
         * @param bluetoothDevice 蓝牙设备
         * @param rssi            RSSI
         */
        @Override
        public void getDeviceForScan(BluetoothDevice bluetoothDevice, int rssi) {
            // Called per scan result. Devices are not filtered or de-duplicated here, so repeats
            // reach the app listener as they arrive.
            LogUtil.v("bluetoothDevice: " + bluetoothDevice + ", rssi: " + rssi);
            if (callBackDataListener != null) {
                callBackDataListener.getDeviceForScan(bluetoothDevice, rssi);
            }
        }
    }

    @Override
    public void setCallbackListener(CallBackDataListener cb) {
        // Replaces any earlier listener. Passing null leaves device callbacks only logged.
        callBackDataListener = cb;
    }

    /**
     * Delegates to BleUtils.starScan. Found devices come back asynchronously through
     * getDeviceForScan on the listener, not as a return value.
     */
    @Override
    public void startScan() {
        if (sBleUtils != null) {
            LogUtil.v("-> start scan");
            // Exceptions from the scan call reach the caller as a failure. This also applies
            // to stopScan, connect, disconnect, SE power, APDU and NFC below.
            sBleUtils.starScan();
        }
    }

    @Override
    public void stopScan() {
        if (sBleUtils != null) {
            LogUtil.v("-> stop scan");
            sBleUtils.stopScan();
        }
    }

    /**
     * The MAC check comes before the sBleUtils null check, so a null or empty MAC always throws
     * IllegalArgumentException. The boolean from BleUtils.connectDevice is only logged. The caller
     * sees the outcome only through listener callbacks.
     */
    @Override
    public void connectDevice(String mac) {
        if (TextUtils.isEmpty(mac)) {
            throw new IllegalArgumentException("MAC address is null!!!");
        }
        if (sBleUtils != null) {
            LogUtil.v("-> connect device: " + mac);
            boolean result = sBleUtils.connectDevice(mac);
            LogUtil.v("result: " + result);
        }
    }

    /**
     * Sent as its own command after connectDevice. No argument is passed and nothing is returned
     * here.
     */
    @Override
    public void connectDeviceSure() {
        if (sBleUtils != null) {
            LogUtil.v("-> connect device sure");
            sBleUtils.connectDeviceSure();
        }
    }

    @Override
    public void disconnectDevice() {
        if (sBleUtils != null) {
            LogUtil.v("-> disconnect device");
            sBleUtils.disconnectDevice();
        }
    }

    /**
     * The one method in this class that returns a value. It gives false when sBleUtils is null and
     * otherwise whatever BleUtils.getBleState reports.
     */
    @Override
    public boolean getBleState() {
        boolean result = false;
        if (sBleUtils != null) {
            result = sBleUtils.getBleState();
        }
        return result;
    }

    /**
     * The state value goes to BleUtils as given. No range check happens here.
     */
    @Override
    public void SEPowerState(int state) {
        if (sBleUtils != null) {
            LogUtil.v("-> SEPower state: " + state);
            sBleUtils.SEPowerState(state);
        }
    }

    /**
     * The full command is written to the log in hex before sending, so APDU contents end up in the
     * logs. Any reply comes back through the listener.
     */
    @Override
    public void sendAPDU(byte[] bytes) {
        if (sBleUtils != null) {
            LogUtil.v("-> " + HexDump.toHexString(bytes));
            sBleUtils.SendAPDU(bytes);
        }
    }

    /**
     * The string goes to BleUtils unchanged. No format check is made here.
     */
    @Override
    public void setNFC(String param) {
        if (sBleUtils != null) {
            LogUtil.v("-> set NFC");
            sBleUtils.setNFC(param);
        }
    }

    /**
     * Query commands like this one send a request and return at once. The answer arrives later in
     * getBluetoothData.
     */
    @Override
    public void getAlarm() {
        if (sBleUtils != null) {
            LogUtil.v("-> get alarm");
            sBleUtils.getAlarm();
        }
    }

    @Override
    public void getDeviceInfo() {
        if (sBleUtils != null) {
            LogUtil.v("-> get device info");
            sBleUtils.getDeviceInfo();
        }
    }

    @Override
    public void getDeviceBattery() {
        if (sBleUtils != null) {
            LogUtil.v("-> get device battery");
            sBleUtils.getDeviceBattery();
        }
    }

    @Override
    public void getDeviceTime() {
        if (sBleUtils != null) {
            LogUtil.v("-> get device time");
            sBleUtils.getDeviceTime();
        }
    }

    @Override
    public void getPersionInfo() {
        if (sBleUtils != null) {
            LogUtil.v("-> get persion info");
            sBleUtils.getPersionInfo();
        }
    }

    @Override
    public void getNFC() {
        if (sBleUtils != null) {
            LogUtil.v("-> get NFC");
            sBleUtils.getNFC();
        }
    }

    /**
     * dayIndex is forwarded unchanged. Any limit on how many days back can be read is left to
     * BleUtils and the device.
     */
    @Override
    public void getSleepData(int dayIndex) {
        if (sBleUtils != null) {
            LogUtil.v("-> get sleep data: " + dayIndex);
            sBleUtils.getSleepData(dayIndex);
        }
    }

    /**
     * Same pattern as getSleepData: dayIndex is passed through, and the data arrives through the
     * listener.
     */
    @Override
    public void getSportData(int dayIndex) {
        if (sBleUtils != null) {
            LogUtil.v("-> get sport data: " + dayIndex);
            sBleUtils.getSportData(dayIndex);
        }
    }

    /**
     * Uses the same dayIndex convention as getSportData but asks BleUtils for the hourly
     * breakdown.
     */
    @Override
    public void getOneHourSportData(int dayIndex) {
        if (sBleUtils != null) {
            LogUtil.v("-> get one hour sport data: " + dayIndex);
            sBleUtils.getOneHourSportData(dayIndex);
        }
    }

    @Override
    public void getSportTarget() {
        if (sBleUtils != null) {
            LogUtil.v("-> get sport target");
            sBleUtils.getSportTarget();
        }
    }

    @Override
    public void testHeart() {
        if (sBleUtils != null) {
            LogUtil.v("-> test heart");
            sBleUtils.testHeart();
        }
    }

    @Override
    public void getHeart() {
        if (sBleUtils != null) {
            LogUtil.v("-> get heart");
            sBleUtils.getHeart();
        }
    }

    @Override
    public void getWathcZone() {
        if (sBleUtils != null) {
            LogUtil.v("-> get wathc zone");
            sBleUtils.getWathcZone();
        }
    }

    /**
     * Takes no argument. The time value sent is chosen inside BleUtils.
     */
    @Override
    public void setSyncTime() {
        if (sBleUtils != null) {
            LogUtil.v("-> set sync time");
            sBleUtils.setSyncTime();
        }
    }

    /**
     * The five values are forwarded positionally with no range checks, so argument order must
     * match BleUtils.setAlarm exactly.
     */
    @Override
    public void setAlarm(int index, int flag, int week, int hour, int min) {
        if (sBleUtils != null) {
            LogUtil.v("-> set alarm");
            sBleUtils.setAlarm(index, flag, week, hour, min);
        }
    }

    /**
     * All seven values go through in this order. Units are only implied by the parameter names,
     * such as heightCm and weightKg.
     */
    @Override
    public void setPersionInfo(int heightCm, int weightKg, int sex, int walkLength, int jogLength, int runLength, int age) {
        if (sBleUtils != null) {
            LogUtil.v("-> set persion info");
            sBleUtils.setPersionInfo(heightCm, weightKg, sex, walkLength, jogLength, runLength, age);
        }
    }

    @Override
    public void setSportTarget(int stepNum) {
        if (sBleUtils != null) {
            LogUtil.v("-> set sport target");
            sBleUtils.setSportTarget(stepNum);
        }
    }

    /**
     * The interface names the fifth parameter overrule. Here it is raise, but it is the same
     * position and is passed through unchanged.
     */
    @Override
    public void setSwitchState(int call, int sms, int wx, int lost, int raise) {
        if (sBleUtils != null) {
            LogUtil.v("-> set switch state");
            sBleUtils.setSwitchState(call, sms, wx, lost, raise);
        }
    }

    @Override
    public void getSwitchState() {
        if (sBleUtils != null) {
            LogUtil.v("-> get switch state");
            sBleUtils.getSwitchState();
        }
    }

    /**
     * Variant of setSwitchState with two extra flags, balance and sedentary, appended after the
     * same first five.
     */
    @Override
    public void setSwitchStateN056(int call, int sms, int wx, int lost, int raise, int balance, int sedentary) {
        if (sBleUtils != null) {
            LogUtil.v("-> set switch state N056");
            sBleUtils.setSwitchStateN056(call, sms, wx, lost, raise, balance, sedentary);
        }
    }

    @Override
    public void getSwitchStateN056() {
        if (sBleUtils != null) {
            LogUtil.v("-> get switch state N056");
            sBleUtils.getSwitchStateN056();
        }
    }

    /**
     * 此接口未实现
     */
    @Override
    public void startOTA() {
    }

    /**
     * State and name are forwarded together. The name string is not checked for null or length
     * here.
     */
    @Override
    public void setCallState(int state, String name) {
        if (sBleUtils != null) {
            LogUtil.v("-> set call state");
            sBleUtils.setCallState(state, name);
        }
    }

    /**
     * type and msg go to BleUtils unchanged. How long a message the device accepts is not checked
     * here.
     */
    @Override
    public void setRemind(int type, String msg) {
        if (sBleUtils != null) {
            LogUtil.v("-> set remind");
            sBleUtils.setRemind(type, msg);
        }
    }

    /**
     * Six values in start-then-end order. No check is made that the end time follows the start
     * time.
     */
    @Override
    public void setSentaryRemind(int week, int repeat, int startHour, int startMin, int endHour, int endMin) {
        if (sBleUtils != null) {
            LogUtil.v("-> set sentary remind");
            sBleUtils.setSentaryRemind(week, repeat, startHour, startMin, endHour, endMin);
        }
    }

    /**
     * The reminder settings come back asynchronously through getBluetoothData.
     */
    @Override
    public void getSentaryRemind() {
        if (sBleUtils != null) {
            LogUtil.v("-> get sentary remind");
            sBleUtils.getSentaryRemind();
        }
    }
}
