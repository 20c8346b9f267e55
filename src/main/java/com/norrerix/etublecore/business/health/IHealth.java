package com.norrerix.etublecore.business.health;

/**
 * dayBefore counts back from today. Implementations return null on failure.
 */
public interface IHealth {

	/**
	 * 获取运动数据
	 * 
	 * @param dayBefore
	 *            最近第几天: 0.今天, 1.昨天, 以此类推
	 */
	BleSportData getSportData(int dayBefore);

	/**
	 * 获取睡眠数据
	 * 
	 * @param dayBefore
	 *            最近第几天: 0.今天, 1.昨天, 以此类推
	 */
	BleSleepData getSleepData(int dayBefore);
}
