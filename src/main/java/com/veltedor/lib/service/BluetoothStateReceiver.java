/*
 * Reacts to Bluetooth adapter on/off broadcasts for the HostMonitor service. When the adapter
 * turns on, it waits two seconds and then reports state 3 to the listener held in BleUtils. When
 * the adapter turns off, it stops any running LE scan and clears the monitor's scanning flag.
 */
package com.veltedor.lib.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veltedor.leve.bluetooth.BleUtils;
import com.veltedor.lib.utils.LogPut;

final class BluetoothStateReceiver extends BroadcastReceiver {
	private HostMonitor monitor;
	BluetoothStateReceiver(HostMonitor host) {
		super();
		monitor = host;
	}
	@SuppressLint("NewApi")
	@Override
	public final void onReceive(Context context, Intent intent) {
		
			
		final String action=intent.getAction();
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
		    // 9999 is the fallback when the extra is missing; it matches neither branch, so such
		    // an intent does nothing.
		    final int state=intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 9999);
		    if (state ==BluetoothAdapter.STATE_ON) {//蓝牙打开
		    	LogPut.xrzPrint("-----蓝牙打开");
		    	try {
					// Blocks the receiving thread for two seconds before state 3 is reported.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (BleUtils.mbleStateListener != null) {
					Log.i("xju", "here is connect==333");

					BleUtils.mbleStateListener
							.getbleConnectState(3);
				}
		    }else if (state ==BluetoothAdapter.STATE_OFF) {
		    	LogPut.xrzPrint("-----蓝牙关闭");
		    	if (monitor.scanning) {
		    		monitor.bluetoothAdapter.stopLeScan(monitor.scanCallback);
		    		monitor.scanning = false;
				}
			}
		}
	}
}
