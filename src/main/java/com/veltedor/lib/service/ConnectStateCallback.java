/*
 * Turns connection-state codes from BleUtils into actions on the HostMonitor. Codes 0 and 3 reload
 * the saved address and, when one exists, take a fresh partial wake lock, cancel the timer and
 * start a scan. Code 1 only clears the connection flag, wake lock and timer; code 2 does the same
 * and then schedules a reconnect. Code 3 sets connected to true and the others set it to false,
 * which later decides whether ReconnectTask calls reConnectToDevice or connectDevice.
 */
package com.veltedor.lib.service;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.veltedor.lib.utils.BlueToothStateCallback;

final class ConnectStateCallback implements BlueToothStateCallback{
	private HostMonitor monitor;
	ConnectStateCallback(HostMonitor host){
		monitor=host;
	}
	@Override
	public final void getbleConnectState(int stateConnect) {
		Log.i("xju", "getbleConnectState====="+stateConnect);
		if (stateConnect ==0) {
        	monitor.connected = false;//当前的连接状态
        	monitor.loadAddress();
        	if(!monitor.address.equals("")){
        		// The old lock is released before the field is overwritten, so the previous lock
        		// is not left held.
        		monitor.releaseWakeLock();
        		monitor.wakeLock = ((PowerManager) monitor.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "com.veltedor.lib.service");
        		monitor.wakeLock.acquire();
        		// The timer must be cancelled and nulled here because scheduleReconnect only
        		// creates a timer when the field is null; without this, startScan would keep the
        		// old schedule and its delay.
        		if (monitor.timer != null) {
        			monitor.timer.cancel();
        			monitor.timer = null;
        		}
        		monitor.startScan();//开始扫描，准备连接
        	}
		} else if (stateConnect ==1) {
			monitor.connected = false;
			monitor.releaseWakeLock();
			if (monitor.timer != null) {
				monitor.timer.cancel();
				monitor.timer = null;
			}
		}  else if (stateConnect ==2) {
			monitor.connected = false;
			monitor.releaseWakeLock();
			if (monitor.timer != null) {
				monitor.timer.cancel();
				monitor.timer = null;
			}
			monitor.scheduleReconnect(2000);//2秒后重连
		} else if (stateConnect ==3) {
			monitor.connected = true;
			monitor.loadAddress();
			Log.i("xju", "==address==333="+monitor.address);
			if(!monitor.address.equals("")){
				monitor.releaseWakeLock();
				monitor.wakeLock = ((PowerManager)monitor.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "com.veltedor.lib.service");
				monitor.wakeLock.acquire();
				if (monitor.timer != null) {
					monitor.timer.cancel();
					monitor.timer = null;
				}
				monitor.startScan();//开始扫描
			}
		}
	}
}
