/*
 * Reports whether the default Bluetooth adapter exists and is enabled. It also asks the user to
 * turn Bluetooth on through the system enable request, showing a tip instead when the device has
 * no adapter.
 */
package com.norrerix.etublecore.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import org.solsavia.components.util.Utils;

/**
 * Description: android 蓝牙管理类
 */
public class BluetoothUtil {
	/**
	 * 判断蓝牙是否打开
	 */
	public static boolean isBlueToothOk() {
		// getDefaultAdapter returns null on devices without Bluetooth, which counts as not ready.
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		// 判断是否打开蓝牙
		if (mAdapter != null && mAdapter.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * 打开蓝牙
	 */
	public static void openBlueTooth(Context context) {
		// 设备支持蓝牙时，请求用户开启蓝牙
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter != null) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			context.startActivity(enableBtIntent);
		} else {
			Utils.showTips(context, "对不起,您的设备不支持蓝牙", true);
		}
	}

}
