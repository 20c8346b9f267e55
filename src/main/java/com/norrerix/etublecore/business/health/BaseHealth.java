/*
 * Fetches daily sport and sleep records from the band by sending synchronous executeAction
 * commands with a day offset and casting the reply. Failures, including a reply of the wrong type,
 * are caught and logged, with a stack trace only in test mode, and the method then returns null.
 */
package com.norrerix.etublecore.business.health;

import com.norrerix.etublecore.business.BaseBleBiz;
import com.norrerix.etublecore.business.IGarriRa;

import org.solsavia.components.logger.LogUtil;

public abstract class BaseHealth extends BaseBleBiz implements IHealth {

	protected BaseHealth(IGarriRa bleInc) {
		super(bleInc);
	}

	@Override
	public String getBizId() {
		return "get ble health data";
	}

	/**
	 * 获取运动数据
	 * 
	 * @param dayBefore
	 *            最近第几天: 0.今天, 1.昨天, 以此类推
	 */
	@Override
	public BleSportData getSportData(int dayBefore) {
		BleSportData ret = null;
		try {
			// dayBefore is passed through unchecked; for example, 1 asks for yesterday's record.
			ret = (BleSportData) bleInc.executeAction("get_sport_data", dayBefore);
		} catch (Exception e) {
			if (bleInc.getFramework().inTestMode()) {
				LogUtil.e(e);
			} else {
				LogUtil.w(e.toString());
			}
		}
		return ret;
	}

	/**
	 * 获取睡眠数据
	 * 
	 * @param dayBefore
	 *            最近第几天: 0.今天, 1.昨天, 以此类推
	 */
	@Override
	public BleSleepData getSleepData(int dayBefore) {
		BleSleepData ret = null;
		try {
			ret = (BleSleepData) bleInc.executeAction("get_sleep_data",
					dayBefore);
		} catch (Exception e) {
			if (bleInc.getFramework().inTestMode()) {
				LogUtil.e(e);
			} else {
				LogUtil.w(e.toString());
			}
		}
		return ret;
	}
}
