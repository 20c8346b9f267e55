/*
 * LE scan callback that watches for the saved address. On a match it stops the scan, clears the
 * scanning flag and replaces the pending timer with one that runs ReconnectTask after 100 ms. The
 * connection attempt therefore follows the sighting instead of waiting out the ten-second scan
 * limit.
 */
package com.veltedor.lib.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.veltedor.lib.utils.LogPut;

final class ScanFoundCallback implements BluetoothAdapter.LeScanCallback {
	private HostMonitor monitor;
	ScanFoundCallback(HostMonitor host) {
		monitor = host;
	}
	@Override
	public final void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
		if (device != null && monitor.bleUtils!=null&&device.getAddress().equals(monitor.address)) {
			LogPut.xrzPrint("===find device====");
			monitor.bluetoothAdapter.stopLeScan(monitor.scanCallback);// 立即停止扫描
			monitor.scanning = false;
			if (monitor.timer != null) {//关闭定时器
				monitor.timer.cancel();
				monitor.timer = null;
			}
			monitor.scheduleReconnect(100);
		}
	}

}
