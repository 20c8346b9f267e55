package com.norrerix.etublecore.sdk;

import com.veltedor.lib.utils.CallBackDataListener;

/**
 * 描述:提供方法供应用层调用
 */
public interface IBleUtilInterface {
    /**
     * 回调数据的设置
     *
     * @param cb CallBackDataListener
     */
    void setCallbackListener(CallBackDataListener cb);

    /**
     * 开始扫描
     */
    void startScan();

    /**
     * 停止扫描
     */
    void stopScan();

    /**
     * 连接设备
     *
     * @param mac 设备的mac地址
     */
    void connectDevice(String mac);

    /**
     * 确认连接
     */
    void connectDeviceSure();

    /**
     * 主动断开连接
     */
    void disconnectDevice();

    /**
     * 获取蓝牙状态
     *
     * @return 蓝牙状态
     */
    boolean getBleState();

    /**
     * 设置SE电源状态
     *
     * @param key 电源状态
     */
    void SEPowerState(int key);

    /**
     * 发送交易指令
     *
     * @param data APDU指令
     */
    void sendAPDU(byte[] data);

    /**
     * 通知硬件NFC状态
     *
     * @param b NFC状态
     */
    void setNFC(String b);

    /**
     * 获取闹钟
     */
    void getAlarm();

    /**
     * 获取设备信息
     */
    void getDeviceInfo();

    /**
     * 查询电量
     */
    void getDeviceBattery();

    /**
     * 获取设备时间
     */
    void getDeviceTime();

    /**
     * 获取个人信息
     */
    void getPersionInfo();

    /**
     * 获取NFC标志位信息
     */
    void getNFC();

    /**
     * 获取睡眠信息
     *
     * @param index 天数索引
     */
    void getSleepData(int index);

    /**
     * 获取运动信息
     *
     * @param index 天数索引
     */
    void getSportData(int index);

    /**
     * 获取每小时运动数据
     *
     * @param index 天数索引
     */
    void getOneHourSportData(int index);

    /**
     * 获取运动目标
     */
    void getSportTarget();

    /**
     * 测量心跳
     */
    void testHeart();

    /**
     * 获取心跳数据
     */
    void getHeart();

    /**
     * 获取手表时区
     */
    void getWathcZone();

    /**
     * 同步时间
     */
    void setSyncTime();

    /**
     * 闹钟
     *
     * @param index 闹钟编号
     * @param flag  状态
     * @param week  周期
     * @param hour  小时
     * @param min   分钟
     */
    void setAlarm(int index, int flag, int week, int hour, int min);

    /**
     * 设置个人信息
     *
     * @param heightCm   身高
     * @param weightKg   体重
     * @param sex        性别
     * @param walkLength 设置走路跨度
     * @param jogLength  设置慢跑跨度
     * @param runLength  设置跑步跨度
     * @param age        年龄
     */
    void setPersionInfo(int heightCm, int weightKg, int sex,
                        int walkLength, int jogLength, int runLength, int age);

    /**
     * 设置目标步数
     *
     * @param stepNum 目标步数
     */
    void setSportTarget(int stepNum);

    /**
     * 设置开关状态
     *
     * @param call     来电
     * @param sms      短信
     * @param wx       微信qq
     * @param lost     是否防丢
     * @param overrule 抬手
     */
    void setSwitchState(int call, int sms, int wx, int lost, int overrule);

    /**
     * 获取开关状态
     */
    void getSwitchState();

    /**
     * 带有余额
     *
     * @param call      来电
     * @param sms       短信
     * @param wx        微信qq
     * @param lost      是否防丢
     * @param overrule  抬手
     * @param balance   是否开启余额
     * @param sedentary 久坐
     */
    void setSwitchStateN056(int call, int sms, int wx, int lost, int overrule, int balance, int sedentary);

    /**
     * 带有余额
     */
    void getSwitchStateN056();

    /**
     * 固件升级
     */
    void startOTA();

    /**
     * 来电提醒
     *
     * @param cmd      来电状态
     * @param callName 来电对象
     */
    void setCallState(int cmd, String callName);

    /**
     * 发送提醒
     *
     * @param type 提醒类型
     * @param msg  提醒内容
     */
    void setRemind(int type, String msg);

    /**
     * 设置久坐提醒
     *
     * @param week      周期
     * @param repeat    间隔
     * @param startHour 起始时间（小时）
     * @param startMin  起始时间（分钟）
     * @param endHour   结束时间（小时）
     * @param endMin    结束时间（分钟）
     */
    void setSentaryRemind(int week, int repeat, int startHour, int startMin, int endHour, int endMin);

    /**
     * 获取久坐提醒
     */
    void getSentaryRemind();
}
