package com.norrerix.etublecore.business.device;

/**
 * Connection and scanning are combined with the device information calls in one interface.
 */
public interface IDevice extends IConnect, IScan {

	// =====[设备信息系列接口]====================================================

	/**
	 * 同步系统时间
	 * 
	 * @return false表示发送失败 true表示发送成功
	 */
	boolean syncTime();

	/**
	 * 获取设备时间
	 */
	String getDeviceTime();

	/**
	 * 设置 MUID
	 * 
	 * @param muid
	 *            十六进制 MUID
	 */
	boolean setNFC(String muid);

	/**
	 * 获取 MUID
	 * 
	 * @return 成功 返回 MUID<br />
	 *         失败 返回 null
	 */
	String getNFC();

	/**
	 * 获取当前版本
	 * 
	 * @return 当前版本号
	 */
	String getFirmwareVer();

	/**
	 * @return 设备电量
	 */
	int getDeviceBattery();

	// =====[设备信息系列接口结束]===============================================

}
