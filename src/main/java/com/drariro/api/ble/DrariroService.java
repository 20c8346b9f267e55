/*
 * A singleton that implements Operator for the band and also receives its BleCallback events.
 * Scans run through the LE scan callback with a timeout message on TimeoutHandler. A connect runs
 * as a ConnectTask posted on that handler, and its result arrives through onConnStateChanged,
 * where opState decides whether the connect or the disconnect listener is answered. Power and APDU
 * calls go through controller, and sport or sleep data comes back by callback to the listener last
 * registered. Daily sport totals are kept in the SQLite table sp, with one row per day and mac, so
 * later days can be read without the device. getInstance must run first because it sets the
 * context, handler, adapter and database helper.
 */
package com.drariro.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import garrira.BleDevice;
import garrira.BleDeviceInfo;
import garrira.BleSleepData;
import garrira.BleSportData;
import garrira.OnRespListener;
import garrira.Operator;
import garrira.RespBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DrariroService extends BleCallback implements Operator {

	public static final int BUS_TYPE_CONNECT = 1;
	public static final int BUS_TYPE_DISCONNECT = 2;
	public static final int CASE_SCAN_TIME_OUT = 1;
	public static final int CASE_CONNECT_TIME_OUT = 2;
	private static final String TAG = "DrariroService";

	/**
	 * saveSportData and the local branch of getSportData reach the database through this field,
	 * not through this.
	 */
	static volatile DrariroService instance;
	public static boolean DEBUG = true;
	public static int APDU_DURATION = 5000;
	/**
	 * Holds the devices found in the current scan. startScan clears it, and finishScan reports its
	 * values in HashMap order, not in the order they were found.
	 */
	HashMap<String, BleDevice> devices = new HashMap<String, BleDevice>();
	Context context;
	BluetoothGatt gatt;
	private BluetoothManager bluetoothManager;
	BluetoothAdapter bluetoothAdapter;
	/**
	 * startLeScan and stopLeScan receive this same object, which Android needs in order to stop
	 * that scan.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new ServiceScanCallback(this);

	/**
	 * At most one of these two scan listeners is set at a time, because startScanDevice and
	 * scanningDevice each set one and clear the other.
	 */
	OnRespListener<RespBean<List<BleDevice>>> scanListener;
	OnRespListener<RespBean<BleDevice>> singleScanListener;
	OnRespListener<RespBean<Boolean>> connectListener;
	OnRespListener<RespBean<Boolean>> disconnectListener;
	private OnRespListener<RespBean<BleSportData>> sportListener;
	private OnRespListener<RespBean<BleSleepData>> sleepListener;

	SportChannel controller;
	private StepDbHelper dbHelper;
	TimeoutHandler handler;

	/**
	 * The listener and opState are recorded before disconnecting, so onConnStateChanged answers
	 * with true once the link drops. With no gatt nothing is sent, and the listener is answered
	 * only by a later state change.
	 */
	@Override
	public void disconnectDevice(OnRespListener<RespBean<Boolean>> callback) {
		disconnectListener = callback;
		opState = BUS_TYPE_DISCONNECT;
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	/**
	 * The connection is attempted by a ConnectTask 100 ms later on the handler. Its outcome
	 * reaches connectListener only while opState is still BUS_TYPE_CONNECT.
	 */
	@Override
	public void connectDevice(String mac, int timeoutSec,
			boolean enablePairing,
			OnRespListener<RespBean<Boolean>> callback) {

		opState = BUS_TYPE_CONNECT;
		connectListener = callback;
		ConnectTask task = new ConnectTask(this, mac, timeoutSec);
		handler.postDelayed(task, 100);

	}

	/**
	 * Writes one row per day and mac. It tries an update first and inserts only when no row
	 * matched, so repeated reports for the same day overwrite the row instead of adding another.
	 */
	private static void saveSportData(String mac, BleSportData dataBean) {
		SQLiteDatabase db = instance.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("step", Integer.valueOf(dataBean.getSteps()));
		values.put("cal", Integer.valueOf(dataBean.getCalories()));
		values.put("distance", Integer.valueOf(dataBean.getDistance()));
		values.put("day", dataBean.getDate());
		values.put("mac", mac);
		// 当天记录不存在时插入新记录
		if (db.update("sp", values, " day=? and mac=?",
				new String[] { dataBean.getDate(), mac }) == 0) {
			db.insert("sp", null, values);
		}
	}

	@Override
	public void startScanDevice(int timeOutSec,
			OnRespListener<RespBean<List<BleDevice>>> callback) {
		this.scanListener = callback;
		this.singleScanListener = null;
		startScan(timeOutSec);
	}

	@Override
	public void scanningDevice(int timeoutSec,
			OnRespListener<RespBean<BleDevice>> singleScanListener) {
		this.singleScanListener = singleScanListener;
		this.scanListener = null;
		startScan(timeoutSec);
	}

	/**
	 * The pending scan timeout message is removed before finishing. listener must not be null, and
	 * it gets an empty success bean after any list listener has been answered.
	 */
	@Override
	public void stopScanDevice(OnRespListener<RespBean<Void>> listener) {
		handler.removeMessages(CASE_SCAN_TIME_OUT);
		finishScan();
		listener.onResponse(new RespBean<Void>());
	}

	/**
	 * The scan starts only when a manager and an enabled adapter exist. Otherwise no timeout is
	 * scheduled and no listener is answered. A timeout of zero or less becomes 15 s, so timeoutSec
	 * 0 posts CASE_SCAN_TIME_OUT after 15000 ms.
	 */
	private void startScan(int timeoutSec) {
		devices.clear();
		bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.startLeScan(leScanCallback);
				int timeout = timeoutSec > 0 ? timeoutSec : 15;

				handler.sendEmptyMessageDelayed(CASE_SCAN_TIME_OUT,
						timeout * 1000);
			}
		}
	}

	/**
	 * Reports every device collected so far to scanListener; singleScanListener gets nothing here.
	 * The adapter is set by getInstance, before any scan.
	 */
	final void finishScan() {
		bluetoothAdapter.stopLeScan(leScanCallback);
		if (scanListener != null) {
			RespBean<List<BleDevice>> bean = new RespBean<List<BleDevice>>();
			bean.result = new ArrayList<BleDevice>();
			if (devices != null) {
				bean.result.addAll(devices.values());
			}
			bean.returnCode = 0;
			bean.msg = "成功";
			scanListener.onResponse(bean);
		}
	}

	private DrariroService() {
	}

	/**
	 * The instance and its database helper are created only once, but handler, context and adapter
	 * are replaced on every call, so the latest context is the one used.
	 */
	public static synchronized DrariroService getInstance(Context ctx) {
		if (instance == null) {
			instance = new DrariroService();
			instance.dbHelper = new StepDbHelper(ctx);
			instance.firmwareVersion = "7205JS v1.0.8";
		}
		instance.handler = new TimeoutHandler(instance);
		instance.context = ctx;
		// Stopping a scan or connecting needs the adapter before any scan has run.
		instance.bluetoothAdapter = ((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		return instance;
	}

	/**
	 * Clears opState to 0, whatever state is passed, so a later state change answers neither
	 * listener.
	 */
	static void resetOpState(DrariroService service, int state) {
		service.opState = 0;
	}

	// 连接状态变化时通知连接或断开的回调
	static void onConnStateChanged(DrariroService service, boolean connected,
			String msg) {
		// The address is taken from the current gatt, so gatt must already be set when a connect
		// is reported.
		if (connected) {
			service.connectedMac = service.gatt.getDevice().getAddress();
		}
		// Every state change cancels the connect timeout, whether it is a connect or a drop.
		service.handler.removeMessages(CASE_CONNECT_TIME_OUT);
		service.connected = connected;
		// Each listener is answered at most once and then cleared. Its result is true when the
		// operation it asked for succeeded: connected for connect, not connected for disconnect.
		if (service.connectListener != null
				&& service.opState == BUS_TYPE_CONNECT) {
			RespBean<Boolean> bean = new RespBean<Boolean>();
			bean.msg = msg;
			bean.result = connected;
			service.connectListener.onResponse(bean);
			service.connectListener = null;
		}
		if (service.disconnectListener != null
				&& service.opState == BUS_TYPE_DISCONNECT) {
			RespBean<Boolean> bean = new RespBean<Boolean>();
			bean.msg = msg;
			bean.result = !connected;
			service.disconnectListener.onResponse(bean);
			service.disconnectListener = null;
		}
	}

	BleGattCallback gattCallback = new ServiceGattCallback(this, context);

	String connectedMac;
	/**
	 * 0 when idle, otherwise BUS_TYPE_CONNECT or BUS_TYPE_DISCONNECT.
	 */
	int opState = 0;
	boolean connected = false;

	// 连接状态
	@Override
	public boolean getConnState() {
		return connected;
	}

	/**
	 * Returns fixed values and reads nothing from the device.
	 */
	@Override
	public BleDeviceInfo getBleDeviceInfo() {
		BleDeviceInfo info = new BleDeviceInfo();
		info.manufacturerId = "A7";
		info.productId = "B8";
		info.productBatch = "00";
		info.productDate = "0000-00-00";
		info.zone = "一卡通";
		return info;
	}

	/**
	 * 关闭电源
	 */
	@Override
	public boolean sePowerOff() {
		// The lock on the service keeps power and APDU exchanges with the controller from
		// interleaving. The result is false when there is no controller.
		synchronized (this) {
			boolean value = false;
			if (controller != null) {
				value = controller.powerOff();
			} else {
				Log.e(TAG, "GATT is　NULL");
			}
			return value;
		}
	}

	/**
	 * 打开电源
	 */
	@Override
	public boolean sePowerOn() {
		synchronized (this) {
			boolean value = false;
			if (controller != null) {
				value = controller.powerOn();
			} else {
				Log.e(TAG, "GATT is　NULL");
			}
			return value;
		}
	}

	// 发送APDU指令
	@Override
	public String sendAPDU(byte[] apdu) {
		// The reply is returned as uppercase hex, so the bytes 90 00 give "9000". It is null when
		// there is no controller or no reply.
		synchronized (this) {
			String reply = null;
			if (controller != null) {
				byte[] data = controller.sendFrame(apdu);
				if (data != null) {
					reply = BleCommand.toHex(data);
				}
			} else {
				Log.e(TAG, "GATT is　NULL");
			}
			return reply;
		}
	}

	/**
	 * Starts with the default set in getInstance and is replaced when a config report carries the
	 * software version tag.
	 */
	private String firmwareVersion = "";

	// 获取固件版本
	@Override
	public String getFirmwareVer() {
		return firmwareVersion;
	}

	/**
	 * The long values are narrowed to int. A day is reported and stored only while a sport
	 * listener is registered.
	 */
	@Override
	public void receiveHisSpDataCall(String date, long steps, long calorie,
			long distance) {
		if (sportListener != null) {
			BleSportData data = new BleSportData();
			data.setCalories((int) calorie);
			data.setDate(date);
			data.setDistance((int) distance);
			data.setSteps((int) steps);
			RespBean<BleSportData> bean = new RespBean<BleSportData>();
			bean.result = data;
			sportListener.onResponse(bean);
			saveSportData(connectedMac, data);
		}
	}

	/**
	 * Current totals are dated with the phone's own today, so each report overwrites today's row
	 * in sp for connectedMac.
	 */
	@Override
	public void receiveCurSpDataCall(long stepCount, long calories,
			long distance, long amount) {
		if (sportListener != null) {
			BleSportData data = new BleSportData();
			data.setCalories((int) calories);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = sdf.format(new Date(System.currentTimeMillis()));
			data.setDate(dateString);
			data.setDistance((int) distance);
			data.setSteps((int) stepCount);
			RespBean<BleSportData> bean = new RespBean<BleSportData>();
			bean.result = data;
			sportListener.onResponse(bean);
			saveSportData(connectedMac, data);
		}
	}

	@Override
	public void receiveDetailSpDataCall(DateKey key, int amount, byte[] data) {

	}

	/**
	 * The reply arrives through receiveSleepDataCall, which answers the listener stored here.
	 */
	@Override
	public void getSleepData(int day, OnRespListener<RespBean<BleSleepData>> cb) {
		this.sleepListener = cb;
		if (this.controller != null) {
			this.controller.requestSportData();
		}

	}

	@Override
	public void receiveSleepDataCall(BleCommand cmd, byte[] data) {
		super.receiveSleepDataCall(cmd, data);
		if (sleepListener != null) {
			// The band's sleep record of today, as it sent it.
			BleSleepData sleep = new BleSleepData();
			sleep.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
			sleep.detail = BleCommand.toHex(data);
			RespBean<BleSleepData> bean = new RespBean<BleSleepData>();
			bean.result = sleep;
			sleepListener.onResponse(bean);
		}
	}

	/**
	 * Day 0 asks the band for live totals, and the answer comes later through the receive
	 * callbacks. Any other day is read from the sp table. For example, day 2 looks up the row
	 * dated two days before today for connectedMac. With no callback, a nonzero day does nothing.
	 */
	@Override
	public void getSportData(int day,
			OnRespListener<RespBean<BleSportData>> callback) {
		this.sportListener = callback;

		if (day == 0) {
			if (controller != null) {
				controller.startSession(0, 0, 0);
			} else {
				if (DEBUG)
					Log.w(TAG, "未连接");
			}
		} else {

			if (callback != null) {
				RespBean<BleSportData> spBean = new RespBean<BleSportData>();
				Calendar c = Calendar.getInstance();
				c.setTime(new Date());
				c.add(Calendar.DAY_OF_YEAR, 0 - day);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = sdf.format(c.getTime());
				SQLiteDatabase db = instance.dbHelper.getWritableDatabase();
				String sqlString = "select * from sp where mac=? and day=?";
				// String.valueOf turns a null connectedMac into the text "null", so the query
				// finds no row instead of being given a null argument.
				Cursor cr = db.rawQuery(sqlString, new String[] {
						String.valueOf(connectedMac), dateString });

				BleSportData data = new BleSportData();
				data.setDate(dateString);
				// When no row matches, only the date is set on the returned data.
				if (cr.moveToNext()) {
					data.setSteps(cr.getInt(cr.getColumnIndex("step")));
					data.setCalories(cr.getInt(cr.getColumnIndex("cal")));
					data.setDistance(cr.getInt(cr.getColumnIndex("distance")));
				}
				cr.close();
				spBean.result = data;
				callback.onResponse(spBean);
			}
		}
	}

	@Override
	public void receiveTimeSyncCall(int apduCode) {
	}

	@Override
	public void receiveDeviceConfigInfo(HashMap<ConfigTag, Object> map) {
		super.receiveDeviceConfigInfo(map);
		if (map.containsKey(ConfigTag.TAG_SOFTWARE_VEERSION)) {
			// The concatenation stores the string form of whatever object the map holds.
			firmwareVersion = "" + map.get(ConfigTag.TAG_SOFTWARE_VEERSION);
		}
	}

	@Override
	public void receiveDeviceCtrl(ConfigTag tag) {

	}

	@Override
	public void onCrcError(byte value) {
		super.onCrcError(value);
		System.out.println("#########");
	}
}
