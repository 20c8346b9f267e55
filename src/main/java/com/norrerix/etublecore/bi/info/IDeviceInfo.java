package com.norrerix.etublecore.bi.info;

/**
 * 设备相关接口
 */
public interface IDeviceInfo {

	/**
	 * Android ID
	 *
	 * @return
	 */
	String getAndroidID();

	/**
	 * 设备IMEI
	 *
	 * @return
	 */
	String getImei();

	/**
	 * 手机IP段
	 *
	 * @return
	 */
	String getIpAddress();

	/**
	 * 手机Mac段
	 *
	 * @return
	 */
	String getMac();

	/**
	 * 手机型号
	 *
	 * @return
	 */
	String getModel();

	/**
	 * 手机厂商
	 *
	 * @return
	 */
	String getManufacturer();

	/**
	 * Android系统版本号
	 *
	 * @return
	 */
	String getOSVer();

	/**
	 * 手机是否有root权限
	 *
	 * @return
	 */
	String getRootStatus();

	/**
	 * device
	 * @return
     */
	String getDeviceName();
}
