package com.norrerix.etublecore.business.device;

import com.norrerix.etublecore.business.OnBleRespListener;

/**
 * 蓝牙连接相关接口
 * 
 */
public interface IConnect {

	/**
	 * 连接蓝牙设备
	 * 
	 * @param address
	 *            蓝牙设备地址
	 * @param timeout
	 *            超时时间
	 * @param bTimeoutDisconn
	 *            超时时间到达时是否断开连接
	 * @param listener
	 *            连接关联的监听器
	 */
	void connDevice(String address, int timeout, boolean bTimeoutDisconn,
			OnBleRespListener listener);

	/**
	 * 断开蓝牙连接
	 * 
	 * @param listener
	 *            执行断开动作的监听器
	 */
	void disconnDevice(OnBleRespListener listener);

	/**
	 * 检查连接状态
	 */
	boolean getConnState();

}
