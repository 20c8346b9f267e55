/*
 * Background service that keeps a saved BLE device connected. On creation it registers
 * BluetoothStateReceiver and loads the saved address. If an address exists and BleUtils reports no
 * connection, it starts an LE scan, then hands BleUtils a ConnectStateCallback. The helper classes
 * work directly on its package-private fields: scanning, connected, address, timer, wakeLock and
 * bluetoothAdapter. A scan schedules ReconnectTask, which stops the scan and tries to connect;
 * ScanFoundCallback reschedules that task sooner once the device is seen.
 */
package com.veltedor.lib.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.veltedor.leve.bluetooth.BleUtils;
import com.veltedor.lib.utils.LogPut;

import java.util.Timer;

/**
 * 功能说明: 服务端
 */
public class HostMonitor extends Service {
	PowerManager.WakeLock wakeLock;//唤醒锁
	String address = "";//地址
	BluetoothAdapter bluetoothAdapter;//蓝牙适配器
	boolean scanning = false, connected = false;//是否正在扫描
	Timer timer;//计时器
	/**
	 * Static, and reached by the helper classes through their monitor reference; onCreate fills
	 * it.
	 */
	static BleUtils bleUtils;
	@SuppressLint("NewApi")
	BluetoothAdapter.LeScanCallback scanCallback = new ScanFoundCallback(this);
	private final BroadcastReceiver stateReceiver = new BluetoothStateReceiver(this);
	/**
	 * 功能描述：定时重连 
	 */
	final void scheduleReconnect(int time) {
		// At most one timer exists at a time: a call while a timer is set does nothing, so callers
		// wanting a new delay cancel and null it first. For example, scheduleReconnect(10000)
		// first runs after 10000 ms and then every 300000 ms.
		if (timer == null) {
			timer = new Timer();
			// time毫秒后执行重连检查，之后每5分钟执行一次
			timer.schedule(new ReconnectTask(this), time, 5 * 60 * 1000);
		}
	}
	/**
	 * 功能描述：释放唤醒锁
	 */
	final void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Cleared even when the lock was not held, so the next acquire always starts from a new
		// lock.
		wakeLock = null;
	}
	/**
	 * 功能描述：加载地址
	 */
	final void loadAddress() {
		// Yields "" when nothing is saved; every caller compares against "" to decide whether to
		// scan or reconnect.
		address = getSharedPreferences("Address",MODE_PRIVATE).getString("address", "");
	}
	/**
	 * 功能描述：开始扫描
	 */
	final void startScan() {
		bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		// With the adapter off, scanning stays false and no timer is set.
		if (bluetoothAdapter.isEnabled()) {// 必须先打开蓝牙
			scanning = true;
			LogPut.xrzPrint("begin===scan====");
			bluetoothAdapter.startLeScan(scanCallback);
			// This delay bounds the scan, because ReconnectTask stops it when it fires.
			scheduleReconnect(10000);// 10秒后停止扫描并重连
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public HostMonitor() {
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("xju", "Serive_begin===");
		bleUtils=BleUtils.getInstance();
		if (bleUtils == null) {
			bleUtils=new BleUtils(this);
		}
		bleUtils.serviceStar = true;
		registerReceiver(stateReceiver, makeIntentFilter());
		loadAddress();
		if (!address.equals("") && !bleUtils.getBleState()) {// 有保存的地址且未连接
			startScan();//开始扫描
		}
		bleUtils.internalInterfaceBackCall(new ConnectStateCallback(this));
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup order: the receiver is unregistered, the timer is cancelled so ReconnectTask
		// stops firing, and the wake lock is released.
		unregisterReceiver(stateReceiver);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		releaseWakeLock();
		bluetoothAdapter = null;
	}
	 /**
     * 功能描述：蓝牙状态广播
     */
	private IntentFilter makeIntentFilter(){
		final IntentFilter intentFilter=new IntentFilter();
	        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	        intentFilter.addAction(BluetoothAdapter.EXTRA_CONNECTION_STATE);
	        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// 当远程设备的ACL连接断开时，广播该Intent。
	        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);// 当接收方设备成功建立和其它设备的ACL连接时，广播该Intent。
	        return   intentFilter;
	}
}
