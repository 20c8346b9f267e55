package com.norrerix.etublecore.business.device;

import java.util.List;

/**
 * The switch values use 1 for on and 2 for off, not 0 and 1.
 */
public interface IEtubleDevice {
	
	// =====[设备信息系列接口]====================================================
	
	/**
	 * 设置开关状态
	 * @param incomingCall 来电互动 <br>
	 * 1 为打开<br>
	 * 2 为关闭
	 * @param incomingMsg 来信互动<br>
	 * 1 为打开<br>
	 * 2 为关闭
	 * @param softwareMsg 软件提醒 1:打开 2:关<br>
	 * @param connState 手机连接状态。<br>
	 * 1为打开，手机与手环连接断掉后需要在应用页面显示拨打以及连接按钮 2为关闭<br>
	 * @param upSlide 上滑屏幕返回界面 <br>
	 * 1为打开<br>
	 * 2为关闭<br>
	 * @param lowPower 低电量 <br>
	 * 1 为打开<br>
	 * 2 为关闭<br>
	 * @param misPlaced 防丢器 <br>
	 * 1 为打开 <br>
	 * 2 为关闭<br>
	 * @return 设置返回结果 <b>true</b>成功 <b>false</b>失败<br>
	 */
	public boolean setSwitchState(int incomingCall, int incomingMsg,
			int softwareMsg, int connState, int upSlide, int lowPower,
			int misPlaced);

	/**
	 * 获取开关状态
	 * @return 开关状态数据结构
	 */
	public SwitchStateBean getSwitchState();

	/**
	 * 设置来电状态
	 */
	public boolean setCallState(int state, String memo);

	/**
	 * Implementations pass a null or empty msg on as an empty string.
	 */
	public boolean setRemind(int type, String msg);

	/**
	 * Implementations return false when the call fails.
	 */
	public boolean setAlarm(int index, boolean state, String repeat, int hour, int minute);

	/**
	 * Implementations return null when the call fails.
	 */
	public List<AlarmBean> getAlarm();

	// =====[设备信息系列接口结束]===============================================
}
