package com.drariro.api.ble;

import java.util.HashMap;

/**
 * Base for device callbacks; abstract methods must be handled, the others default to doing
 * nothing.
 */
abstract class BleCallback {

	/**
	 * 接收到当前运动数据返回。
	 * 
	 * @param stepCount 设备查询步数
	 * @param calories 卡路里消耗
	 * @param distance 里程
	 * @param amount 运动量
	 */
	public abstract void receiveCurSpDataCall(long stepCount,
			long calories, long distance, long amount);

	/**
	 * 接收每日历史运动数据
	 * 
	 * @param date 日期字符串
	 * @param stepCount
	 *            设备查询步数
	 * @param calories
	 *            卡路里消耗
	 * @param distance
	 *            里程
	 */
	public abstract void receiveHisSpDataCall(String date,
			long stepCount, long calories, long distance);

	// 读取设备返回的配置信息
	public void receiveDeviceConfigInfo(HashMap<ConfigTag, Object> map) {
		
	}
	
	/**
	 * 接收详细的计步数据
	 * 
	 * @param dateString 数据的日期
	 * @param itemCount 返回的计步数据的总条数
	 * @param data 计步数据包
	 */
	public abstract void receiveDetailSpDataCall(DateKey dateString,
			int itemCount, byte[] data);

	/**
	 * 绑定结果回调
	 * 
	 * @param bindRet 绑定结果
	 */
	public void receiveBindEvent(int bindRet) {
	}

	/**
	 * 接收时间同步的回调
	 * 
	 * @param apduCode 响应码
	 */
	public abstract void receiveTimeSyncCall(int apduCode);

	/**
	 * Battery level as reported by the device; ignored unless overridden.
	 */
	public void receiveDeviceBattery(int battery) {
	}

	public void receiveSleepDataCall(BleCommand cmd, byte[] data) {
	}

	/**
	 * Called with the header byte of a frame that failed its CRC check.
	 */
	public void onCrcError(byte header) {

	}

	public abstract void receiveDeviceCtrl(ConfigTag tag);

	// 同步完成时的回调
	public void receiveSpDataDoneCall() {

	}

	// 设置配置项的回调
	public void receiveSetDeviceConfig(ConfigTag configType) {

	}

}
