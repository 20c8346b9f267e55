package com.veltedor.lib.ota;

/**
 * 升级日志监听：
 */

public interface DfuLogListener {

    /**
     * 升级过程中事件的日志：程序员可以根据该日志调试并分析DFU升级过某和中的情况。
     * @param deviceAddress 设备地址
     * @param logLevel 日志级别
     * @param message 日志信息
     */
    void onLogEvent(String deviceAddress, int logLevel, String message);
}
