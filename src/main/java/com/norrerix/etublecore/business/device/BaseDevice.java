/*
 * Maps the device interface onto the BLE executor held in bleInc. Scan, connect and disconnect
 * calls are queued through submitAction with a command string and the caller's listener, so their
 * results arrive later through that listener. State and info queries go through executeAction,
 * which returns a reply at once, and each method casts that reply to its return type. Any
 * exception in a query, including a failed cast, is caught and logged, and the method returns its
 * default.
 */
package com.norrerix.etublecore.business.device;

import com.norrerix.etublecore.business.BaseBleBiz;
import com.norrerix.etublecore.business.IGarriRa;
import com.norrerix.etublecore.business.OnBleRespListener;

import org.solsavia.components.logger.LogUtil;

public abstract class BaseDevice extends BaseBleBiz implements IDevice {

	protected BaseDevice(IGarriRa bleInc) {
		super(bleInc);
	}

	@Override
	public String getBizId() {
		return "ble device manager";
	}

	@Override
	public void scanningDevice(int secs, String deviceName,
			OnBleRespListener listener) {
		// Arguments follow the listener by position, so the order secs then deviceName must match
		// what the handler for this command reads.
		bleInc.submitAction("scanning", listener, secs, deviceName);
	}

	@Override
	public void startScanDevice(int secs, String deviceName,
			OnBleRespListener listener) {
		bleInc.submitAction("start_scan", listener, secs, deviceName);
	}

	@Override
	public void stopScanDevice() {
		// No listener is supplied, so the caller gets no result for stopping the scan.
		bleInc.submitAction("stop_scan", null);
	}

	@Override
	public void connDevice(String mac, int connTimeout, boolean dlgTimeout,
			OnBleRespListener listener) {
		// The arguments are positional: mac, then the timeout, then the flag that decides whether
		// to disconnect when the timeout is reached.
		bleInc.submitAction("connect", listener, mac, connTimeout, dlgTimeout);
	}

	@Override
	public void disconnDevice(OnBleRespListener listener) {
		bleInc.submitAction("disconnect", listener);
	}

	@Override
	public boolean getConnState() {
		boolean ret = false;
		try {
			// A null reply throws NullPointerException when it is unboxed, and the catch turns
			// that into a false return like any other failure.
			ret = (Boolean) bleInc.executeAction("get_ble_state");
		} catch (Exception e) {
			// In test mode the exception is logged with its stack trace; otherwise only its
			// toString is logged as a warning.
			if (bleInc.getFramework().inTestMode()) {
				LogUtil.e(e);
			} else {
				LogUtil.w(e.toString());
			}
		}
		return ret;
	}

	@Override
	public boolean syncTime() {
		boolean ret = false;
		try {
			ret = (Boolean) bleInc.executeAction("sync_time");
		} catch (Exception e) {
			if (bleInc.getFramework().inTestMode()) {
				LogUtil.e(e);
			} else {
				LogUtil.w(e.toString());
			}
		}
		return ret;
	}

	@Override
	public String getDeviceTime() {
		String ret = null;
		try {
			// A null reply passes through the String cast unchanged, so callers cannot tell a null
			// reply from a caught failure.
			ret = (String) bleInc.executeAction("get_device_time");
		} catch (Exception e) {
			if (bleInc.getFramework().inTestMode()) {
				LogUtil.e(e);
			} else {
				LogUtil.w(e.toString());
			}
		}
		return ret;
	}

	@Override
	public String getNFC() {
		String ret = null;
		try {
			ret = (String) bleInc.executeAction("get_nfc");
		} catch (Exception e) {
			if (bleInc.getFramework().inTestMode()) {
				LogUtil.e(e);
			} else {
				LogUtil.w(e.toString());
			}
		}
		return ret;
	}

	@Override
	public boolean setNFC(String muid) {
		boolean ret = false;
		try {
			ret = (Boolean) bleInc.executeAction("set_nfc", muid);
		} catch (Exception e) {
			if (bleInc.getFramework().inTestMode()) {
				LogUtil.e(e);
			} else {
				LogUtil.w(e.toString());
			}
		}
		return ret;
	}

	@Override
	public String getFirmwareVer() {
		String ret = null;
		try {
			ret = (String) bleInc.executeAction("get_firmware_version");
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
	 * @return 设备电量，出错时返回 -1
	 */
	@Override
	public int getDeviceBattery() {
		// The -1 stays when executeAction throws, returns a non-Integer or returns null, because
		// the assignment never completes in those cases.
		int ret = -1;
		try {
			ret = (Integer) bleInc.executeAction("get_device_battery");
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
