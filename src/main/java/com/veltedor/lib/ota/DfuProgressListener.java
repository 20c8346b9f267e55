package com.veltedor.lib.ota;

/**
 * Callbacks for DFU firmware updates, in the order they arrive: connecting, starting, enabling DFU
 * mode, progress, validating, disconnecting, and then completed, aborted or error.
 */
public interface DfuProgressListener {

    /**
     * 与设备连接之前调用此方法
     *
     * @param deviceAddress 设备地址
     */
    void onDeviceConnecting(String deviceAddress);

    /**
     * 与设备连接成功之后调用
     *
     * @param deviceAddress 设备地址
     */
    void onDeviceConnected(String deviceAddress);

    /**
     * After uploading has starting.
     *
     * @param deviceAddress 设备地址
     */
    void onDfuProcessStarting(String deviceAddress);

    /**
     * DFU Service实际上已经启动了.
     *
     * @param deviceAddress 设备地址
     */
    void onDfuProcessStarted(String deviceAddress);

    /**
     * 通过DFU模式来关闭连接之前调用，设备重启后将立即断开连接。
     *
     * @param deviceAddress 设备
     */
    void onEnablingDfuMode(String deviceAddress);

    /**
     * 升级进度条
     *
     * @param deviceAddress    设备地址
     * @param percent          升级百分比
     * @param speed            升级速度（b/ms)
     * @param avgSpeed     平均速度
     * @param currentPart   指定的每个固件文件将会通过不同的进程传输。如果是DFU Bootloader,它可以有多个组件。
     *                     如果固件包含SoftDevice和App固件，将其传送到DFU Bootloader将作为两个独立的多部分流。
     *                     在这种情况下,这个值是当前正在被传输的那一个的索引,partsTotal为获取从1开始。
     * @param partsTotal    整个包组件的数目
     */
    void onProgressChanged(final String deviceAddress, final int percent, final float speed,
                           final float avgSpeed, final int currentPart, final int partsTotal);

    /**
     * 固件升级完成后固件验证之前调用
     *
     * @param deviceAddress 设备地址
     */
    void onFirmwareValidating(String deviceAddress);

    /**
     * 设备将会断开
     * @param deviceAddress 设备地址
     */
    void onDeviceDisconnecting(String deviceAddress);

    /**
     * 设备断开连接
     * @param deviceAddress 设备地址
     */
    void onDeviceDisconnected(String deviceAddress);

    /**
     * DFU升级完成
     * @param deviceAddress 设备地址
     */
    void onDfuCompleted(String deviceAddress);

    /**
     * The upload has been aborted by the user
     * @param deviceAddress 设备地址
     */
    void onDfuAborted(String deviceAddress);

    /**
     * DFU升级过程中错误回调
     *
     * @param deviceAddress 设备地址
     * @param error 错误ID
     * @param errorType 错误类型
     * @param message 错误信息
     */
    void onError(String deviceAddress, int error, int errorType, String message);
}
