package com.norrerix.etublecore.business.device;

import com.norrerix.etublecore.business.OnBleRespListener;

/**
 * 扫描蓝牙设备相关接口
 * 
 */
public interface IScan {

	/**
	 * 扫描蓝牙设备
	 * 
	 * @param timeout
	 *            超时时间
	 * @param filterName
	 *            蓝牙设备名称
	 * @param listener
	 *            执行结果监听器
	 */
	public void scanningDevice(int timeout, String filterName,
			OnBleRespListener listener);

	/**
	 * 启动扫描蓝牙设备
	 * 
	 * @param timeout
	 *            超时时间
	 * @param filterName
	 *            蓝牙设备名称
	 * @param listener
	 *            执行结果监听器
	 */
	public void startScanDevice(int timeout, String filterName,
			OnBleRespListener listener);

	/**
	 * 停止扫描蓝牙设备
	 * 
	 */
	public void stopScanDevice();

}
