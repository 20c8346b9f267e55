/*
 * Timer job run by HostMonitor's timer. It stops any running scan and reloads the address. When an
 * address exists, BleUtils reports no connection and reconnecting is allowed, it calls
 * reConnectToDevice if connected is false, or connectDevice otherwise.
 */
package com.veltedor.lib.service;

import com.veltedor.lib.utils.LogPut;

import java.util.TimerTask;

final class ReconnectTask extends TimerTask{
	private HostMonitor monitor;
	ReconnectTask(HostMonitor host){
		monitor=host;
	}
	@Override
	public final void run() {
		if (monitor.scanning) {//正在扫描则停止扫描
			monitor.scanning = false;
			monitor.bluetoothAdapter.stopLeScan(monitor.scanCallback);
		}
		//有地址、未连接且允许重连时重连
		monitor.loadAddress();
		if (!monitor.address.equals("")&&!monitor.bleUtils.getBleState()&&monitor.bleUtils.getReconnectFlag()) {
			if (!monitor.connected) {
				monitor.bleUtils.reConnectToDevice(monitor.address);
			} else {
				LogPut.xrzPrint("Action==connectDevice");
				monitor.bleUtils.connectDevice(monitor.address);
			}
		} 
		
	}
}
