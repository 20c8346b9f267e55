package garrira;

import java.util.List;

/**
 * Scan, connect, disconnect and data queries report through an OnRespListener carrying a RespBean.
 * The APDU, firmware, SE power and device-info calls return directly.
 */
public interface Operator {

    /**
     * Success is 0, so a RespBean whose returnCode was never set reads as success.
     */
    int CODE_SUCCESS = 0;//成功
    int CODE_BLE_NOT_SUPPORT = 1;//该设备不支持蓝牙
    int CODE_BLE_DISABLE = 2;//该设备蓝牙不可用



    /**
     * 发送APDU
     */
    String sendAPDU(byte[] data);

    /**
     * 获取固件版本
     */
    String getFirmwareVer();

    /**
     * 扫描设备
     */
    void scanningDevice(int duration, OnRespListener<RespBean<BleDevice>> callback);

    /**
     * 扫描启动目标设备
     */
    void startScanDevice(int duration, OnRespListener<RespBean<List<BleDevice>>> callback);

    /**
     * 停止扫描目标设备
     */
    void stopScanDevice(OnRespListener<RespBean<Void>> callback);

    /**
     * 连接设备
     *
     * @param mac      mac地址
     * @param duration 连接超时时间
     */
    void connectDevice(String mac, int duration, boolean autoConnect, OnRespListener<RespBean<Boolean>> callback);

    /**
     * 断开连接
     *
     * @param callback 断开回调
     */
    void disconnectDevice(OnRespListener<RespBean<Boolean>> callback);

    /**
     * 是否已连接
     */
    boolean getConnState();

    /**
     * 关闭SE电源
     */
    boolean sePowerOff();

    /**
     * 打开SE 电源
     */
    boolean sePowerOn();

    /**
     * 获取睡眠数据
     */
    void getSleepData(int days, OnRespListener<RespBean<BleSleepData>> callback);

    /**
     * 获取运动数据
     */
    void getSportData(int days, OnRespListener<RespBean<BleSportData>> callback);

    /**
     * 获取设备信息
     *
     * @return 返回设备信息
     */
    BleDeviceInfo getBleDeviceInfo();

}
