package com.norrerix.etublecore.business.health;

import com.norrerix.etublecore.business.OnBleRespListener;

import java.util.Map;

/**
 * Hourly sport data, heart rate, the step target and the sedentary reminder settings.
 */
public interface IEtubleHealth {
	
	// =====[手环历史数据系列接口]==================================================
	/**
	 * 获取手环历史每小时运动数据
	 * @param day 最近第几天: 0.今天, 1.昨天, 以此类推
	 * @return 获取每小时计步数据
	 */
	public BleOneHourSportDataBean getOneHourSportData(int day);
	
	/**
	 * 测试当前心率<br>
	 * @param listener 心率结果监听器
	 */
	public void testHeart(OnBleRespListener listener);

	/**
	 * 读取历史心率
	 * @param listener 心率结果监听器
	 */
	public void getHeart(OnBleRespListener listener);
	/**
	 * 设置运动目标
	 * 
	 * @param steps
	 *            步数运动目标
	 */
	public boolean setSportTarget(int steps);
	/**
	 * 读取运动目标
	 */
	public int getSportTarget();
	/**
	 * 设置久坐提醒
	 */
	public boolean setSentaryRemind(String weekSet,int sentaryTime ,int hourStart, int minStart,int hourEnd, int minEnd);
	/**
	 * 读取久坐提醒
	 */
	public  Map<String, String> getSentaryRemind();

	// =====[手环历史数据系列接口结束]============================================

}
