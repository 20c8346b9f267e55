/*
 * Adds band-specific settings (switch flags, call state, reminders and alarms) on top of
 * BaseDevice. Each is one executeAction call whose reply is cast to the return type. Unlike the
 * base class, failures are logged with LogUtil.e whatever the test mode, and the method returns
 * false or null.
 */
package com.norrerix.etublecore.business.device;

import android.text.TextUtils;

import com.norrerix.etublecore.business.IGarriRa;

import java.util.List;

import org.solsavia.components.logger.LogUtil;

public class EtubleDevice extends BaseDevice implements IEtubleDevice {

	public EtubleDevice(IGarriRa bleInc) {
		super(bleInc);
	}

	@Override
	public boolean setSwitchState(int incomingCall, int incomingMsg,
			int softwareMsg, int connState, int upSlide, int lowPower,
			int misPlaced) {
		boolean ret = false;
		try {
			// The seven flags go in this fixed order; per the interface, 1 means on and 2 means
			// off.
			ret = (Boolean) bleInc.executeAction("set_switch_state", incomingCall,
					incomingMsg, softwareMsg, connState, upSlide, lowPower,
					misPlaced);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return ret;
	}

	@Override
	public SwitchStateBean getSwitchState() {
		SwitchStateBean data = null;
		try {
			data = (SwitchStateBean) bleInc.executeAction("get_switch_state");
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return data;
	}

	@Override
	public boolean setCallState(int state, String callmsg) {
		boolean ret = false;
		try {
			ret = (Boolean) bleInc.executeAction("set_call_state", state,
					TextUtils.isEmpty(callmsg) ? "" : callmsg);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return ret;
	}

	@Override
	public boolean setRemind(int type, String data) {
		boolean ret = false;
		try {
			ret = (Boolean) bleInc.executeAction("set_remind", type,
					TextUtils.isEmpty(data) ? "" : data);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return ret;
	}

	@Override
	public boolean setAlarm(int index, boolean state, String repeat, int hour,
			int minute) {
		boolean ret = false;
		try {
			ret = (Boolean) bleInc.executeAction("set_alarm", index, state, repeat, hour,
					minute);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return ret;
	}

	@Override
	public List<AlarmBean> getAlarm() {
		List<AlarmBean> beans = null;
		try {
			// At runtime the cast only checks that the reply is a List; the element type is not
			// verified.
			beans = (List<AlarmBean>) bleInc.executeAction("get_alarm");
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return beans;
	}
}
