/*
 * Adds band-specific health commands to BaseHealth. Hourly sport history, the sport target and the
 * sedentary reminder run synchronously through executeAction, and each reply is cast to the return
 * type. The heart-rate test and read are queued with submitAction and report back through the
 * given listener. Synchronous failures are logged with LogUtil.e and yield false, 0, null or an
 * empty map.
 */
package com.norrerix.etublecore.business.health;

import com.norrerix.etublecore.business.IGarriRa;
import com.norrerix.etublecore.business.OnBleRespListener;

import java.util.HashMap;
import java.util.Map;

import org.solsavia.components.logger.LogUtil;

public class EtubleHealth extends BaseHealth implements IEtubleHealth {

	public EtubleHealth(IGarriRa bleInc) {
		super(bleInc);
	}

	@Override
	/**
	 * 获取手环历史每小时运动数据
	 * 
	 * @param day
	 *            最近第几天: 0.今天, 1.昨天, 以此类推
	 */
	public BleOneHourSportDataBean getOneHourSportData(int day) {
		BleOneHourSportDataBean ret = null;
		try {
			ret = (BleOneHourSportDataBean) bleInc.executeAction("get_one_hour_sport_data", day);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return ret;
	}

	@Override
	/**
	 * 测试心率
	 * 
	 * @param listener
	 */
	public void testHeart(OnBleRespListener listener) {
		// Returns at once; the heart-rate result is delivered later through the listener.
		bleInc.submitAction("test_heart", listener);
	}

	@Override
	/**
	 * 读取心率
	 */
	public void getHeart(OnBleRespListener listener) {
		bleInc.submitAction("get_heart", listener);
	}
	/**
	 * 设置运动目标
	 * 
	 * @param steps
	 *            步数运动目标
	 */
	@Override
	public boolean setSportTarget(int steps) {
		boolean ret = false;
		try {
			ret = (Boolean) bleInc.executeAction("set_sport_target", steps);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return ret;
	}
	/**
	 * 读取运动目标
	 * 
	 */
	@Override
	public int getSportTarget() {
		// A failed read returns 0, which cannot be told apart from a stored target of zero.
		int ret = 0;
		try {
			ret = (Integer) bleInc.executeAction("get_sport_target");
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return ret;
	}
	/**
	 * 设置久坐提醒
	 */
	@Override
	public boolean setSentaryRemind(String sentaryRemindSet,int sentary__inactivity_time ,int sentaryRemindStart_hour, int sentaryRemindStart_minute,int sentaryRemindEnd_hour, int sentaryRemindEnd_minute) {
		boolean ret = false;
		try {
			// The six arguments are positional: the set string, the inactivity time, then start
			// hour, start minute, end hour and end minute.
			ret = (Boolean) bleInc.executeAction("set_sentary_remind",sentaryRemindSet,sentary__inactivity_time,sentaryRemindStart_hour, sentaryRemindStart_minute,sentaryRemindEnd_hour, sentaryRemindEnd_minute);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return ret;
	}
	/**
	 * 读取久坐提醒
	 */
	@Override
	public Map<String, String> getSentaryRemind() {
		// The empty map survives only when executeAction or the cast throws; a null reply replaces
		// it with null.
		Map<String, String> ret = new HashMap<String, String>();
		try {
			ret = (Map<String, String>) bleInc.executeAction("get_sentary_remind");
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return ret;
	}
}
