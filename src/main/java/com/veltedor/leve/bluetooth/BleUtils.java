/*
 * Wraps one BluetoothCore and one BleScannerHelper behind a single object that the rest of the app
 * reaches through the static getInstance. Most instance methods build a short command header plus
 * an optional payload from their arguments and pass both to bluetoothCore.mergeSend, so the
 * device's reply arrives through whatever listeners are stored in the static callback fields
 * rather than as a return value. Static helpers compute calories and unpack device function flags
 * from an info string. The hex, CRC and file helpers feed the firmware-update commands, while
 * startOTA(Context, String) instead launches OTAService with a derived device address.
 */
package com.veltedor.leve.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.veltedor.lib.bluetooth.BleScannerHelper;
import com.veltedor.lib.bluetooth.BluetoothCore;
import com.veltedor.lib.bluetooth.XZRProtocolNative;
import com.veltedor.lib.ota.OTAService;
import com.veltedor.lib.service.FileUtils;
import com.veltedor.lib.service.NativeRuntime;
import com.veltedor.lib.utils.BlueToothStateCallback;
import com.veltedor.lib.utils.CallBackDataListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BleUtils {
	private BluetoothCore bluetoothCore;
	private BleScannerHelper scannerHelper;
	/**
	 * Set by the constructor, so getInstance returns the most recently constructed object and null
	 * before any construction.
	 */
	public static BleUtils mBleutils = null;
	/**
	 * Only set, to true, by setDUF in the code shown here.
	 */
	public boolean evtOta;
	public static int balanceCardType = 0x02;
	/**
	 * Static, yet assigned through the instance setter internalInterfaceBackCall, so every
	 * instance shares the last listener registered.
	 */
	public static BlueToothStateCallback mbleStateListener;
	public static CallBackDataListener mCallBackListen;
	private Context context;
	public boolean serviceStar = false;
	private String nativeLibName = "libhelper.so";
	private String nativeProcessName = "helper";

	/**
	 * Building the object also launches the native helper executable and starts the monitor
	 * service. This is repeated in connectDevice whenever serviceStar is false.
	 */
	public BleUtils(Context ctx) {
		this.context = ctx;
		bluetoothCore = new BluetoothCore(ctx);
		scannerHelper = new BleScannerHelper(ctx);
		mBleutils = this;
		Log.i("", "");
		// 启动守护进程
		String packetName = ctx.getPackageName();
		NativeRuntime.getInstance().RunExecutable(context.getPackageName(), nativeLibName,
				nativeProcessName, packetName + "/com.veltedor.lib.service.HostMonitor");
		NativeRuntime.getInstance().startService(
				packetName + "/com.veltedor.lib.service.HostMonitor", FileUtils.createRootPath());
	}

	public static BleUtils getInstance() {
		return mBleutils;
	}

	/**
	 * 计算卡路里
	 */
	public static long getCalorie(boolean male, long weight, long height, long age, long runSteps,
			long steps) {
		// The step term is computed in long arithmetic left to right, so it is truncated before
		// the double run-step term is added. Example: male, steps 1000, height 170, weight 60,
		// runSteps 0 gives 408,000,000 / 170 / 60 = 40000. The same input for a female uses
		// divisor 160: 408,000,000 / 160 / 60 = 42500, then times 0.9 is 38250.
		return male ? (long) (40L * steps * height * weight / 170L / 60L
				+ runSteps * 1.3 * 40.0 * height * weight / 170.0 / 60.0)
				: (long) ((40L * steps * height * weight / 160L / 60L
						+ runSteps * 1.3 * 40.0 * height * weight / 160.0 / 60.0) * 0.9);
	}

	/**
	 * 解析设备功能标志
	 * 
	 * @param info
	 * @return 功能标志, 长度不足12时为null
	 */
	public static Map<String, Object> getDeviceFuntion(String info) {
		// A string shorter than 12 characters has no flag block and yields null, so callers must
		// check for null. A null info throws.
		if (info.length() < 12) {
			return null;
		}
		// Characters 8 to 11 each carry up to four function bits in their low nibble. Each
		// character is narrowed to a byte first. For example, '3' (0x33) sets bit 0 and bit 1 of
		// its flag.
		char[] flags = info.substring(8, 12).toCharArray();
		byte flag0 = (byte) flags[0];
		byte flag1 = (byte) flags[1];
		byte flag2 = (byte) flags[2];
		byte flag3 = (byte) flags[3];
		// When the string is longer than 12 characters, characters 12 and 13 are joined with a
		// dot; for example "12" becomes "1.2". Otherwise the version is "0".
		String bleVersion = info.length() > 12 ? info.substring(12, 13) + "." + info.substring(13, 14)
				: "0";
		Map<String, Object> map = new HashMap<>();
		map.put("funSport", flag0 & 1);
		map.put("funSleep", (flag0 & 2) >> 1);
		map.put("", (flag0 & 4) >> 2);
		map.put("", (flag0 & 8) >> 3);
		map.put("funHeart", flag1 & 1);
		map.put("funMotor", (flag1 & 2) >> 1);
		map.put("", (flag1 & 4) >> 2);
		map.put("", (flag1 & 8) >> 3);
		map.put("funScreen", flag2 & 1);
		map.put("funFlash", (flag2 & 2) >> 1);
		map.put("", (flag2 & 4) >> 2);
		map.put("", (flag2 & 8) >> 3);
		map.put("", flag3 & 1);
		map.put("funScale", (flag3 & 2) >> 1);
		map.put("funPayment", (flag3 & 4) >> 2);
		map.put("bleVersion", bleVersion);
		return map;
	}

	/**
	 * 判断蓝牙是否已连接
	 * 
	 * @return
	 */
	public boolean getBleState() {
		boolean state = false;
		// Reports connected only when a GATT object exists and the core's connectState flag is
		// set. Either alone is not enough.
		if (bluetoothCore.mBluetoothGatt != null && bluetoothCore.connectState) {
			state = true;
		}
		return state;
	}

	/**
	 * 开启蓝牙扫描
	 */
	public void starScan() {
		scannerHelper.starScan();
	}

	/**
	 * 停止蓝牙扫描
	 */
	public void stopScan() {
		scannerHelper.stopScan();
	}

	/**
	 * 蓝牙连接
	 */
	public boolean connectDevice(String bluetoothAddress) {
		// When serviceStar is false, the helper process and monitor service are started again, the
		// same way as in the constructor, before the connect is attempted.
		if (!serviceStar) {
			// 启动守护进程
			String packetName = context.getPackageName();
			NativeRuntime.getInstance().RunExecutable(context.getPackageName(), nativeLibName,
					nativeProcessName, packetName + "/com.veltedor.lib.service.HostMonitor");
			NativeRuntime.getInstance().startService(
					packetName + "/com.veltedor.lib.service.HostMonitor", FileUtils.createRootPath());
		}
		// The boolean from bluetoothCore.connect is returned unchanged, so it reflects only
		// whether the connect call started, not any later link state.
		boolean connectFlag = bluetoothCore.connect(bluetoothAddress);
		return connectFlag;
	}

	/**
	 * 蓝牙连接成功后进行连接确认
	 */
	public void connectDeviceSure() {
		bluetoothCore.mergeSend(new byte[] {}, null);
	}

	/**
	 * 蓝牙断开
	 */
	public void disconnectDevice() {
		bluetoothCore.disconnect();
	}

	/**
	 * 判断蓝牙是主动连接还是被动连接
	 * 
	 * @return
	 */
	public boolean getReconnectFlag() {
		return bluetoothCore.reconnectFlag;
	}

	/**
	 * 蓝牙开关设置
	 * 
	 * @param state
	 *            1为开启蓝牙,其他为关闭蓝牙
	 */
	public boolean bluetoothSwitch(int state) {
		boolean flag = true;
		// Returns false only when no core or adapter exists. Otherwise it returns true whether or
		// not enable or disable succeeds, and any state other than 1 disables the adapter.
		if (bluetoothCore == null || bluetoothCore.mBluetoothAdapter == null) {
			flag = false;
		} else {
			if (1 == state)
				bluetoothCore.mBluetoothAdapter.enable();
			else
				bluetoothCore.mBluetoothAdapter.disable();
		}
		return flag;
	}

	/**
	 * 设置蓝牙状态回调
	 * 
	 * @param callBackListen
	 */
	public void internalInterfaceBackCall(BlueToothStateCallback callBackListen) {
		this.mbleStateListener = callBackListen;
	}

	/**
	 * 重新建立连接
	 * 
	 * @param address蓝牙地址
	 * @return
	 */
	public boolean reConnectToDevice(String address) {
		return bluetoothCore.internalInterfaceConnect(address);
	}

	/**
	 * 同步时间
	 */
	public void setSyncTime() {
		// The substring offsets below assume DateTime2String puts the year in characters 0–3,
		// month in 5–6, day in 8–9, hour in 11–12, minute in 14–15 and seconds from 17 to the end.
		String sDateTime = BaseUtils.DateTime2String(new Date());
		Log.i("", sDateTime + "=====sDateTime");
		// The year is split across two bytes, high then low. Each remaining field is sent as one
		// byte.
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x03 }, new byte[] {
				(byte) (Integer.parseInt(sDateTime.substring(0, 4)) / 256),
				(byte) (Integer.parseInt(sDateTime.substring(0, 4)) % 256),
				(byte) Integer.parseInt(sDateTime.substring(5, 7)),
				(byte) Integer.parseInt(sDateTime.substring(8, 10)),
				(byte) Integer.parseInt(sDateTime.substring(11, 13)),
				(byte) Integer.parseInt(sDateTime.substring(14, 16)),
				(byte) Integer.parseInt(sDateTime.substring(17)) });
	}

	/**
	 * 同步数据
	 * 
	 * @param type_num
	 */
	public void getSportData(int type_num) {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x0A }, new byte[] { (byte) type_num });
	}

	/**
	 * 同步数据
	 * 
	 * @param type_num
	 */
	public void getSportDataByFiveMinute(int type_num) {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x31 }, new byte[] { (byte) type_num });
	}

	/**
	 * 获取指定一小时的运动数据
	 * 
	 * @param index
	 */
	public void getOneHourSportData(int index) {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x17 }, new byte[] { (byte) index });
	}

	/**
	 * 获取睡眠信息
	 * 
	 * @param types
	 */
	public void getSleepData(int types) {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x0B }, new byte[] { (byte) types });
	}

	/**
	 * 设置个人信息
	 */
	public void setPersionInfo(int position, int height, int weight, int gender, int lensGender,
			int age, int watchStyle) {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x06 }, new byte[] { (byte) position,
				(byte) height, (byte) weight, (byte) gender, (byte) lensGender, (byte) age,
				(byte) watchStyle });
	}

	/**
	 * 设置运动目标
	 */
	public void setSportTarget(int target) {
		// Splits the target into a high and a low byte. For example, 10000 becomes 39 (39 × 256 =
		// 9984) and 16.
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x08 }, new byte[] {
				(byte) (target / 256), (byte) (target % 256) });
	}

	/**
	 * 设置静坐提醒
	 * 
	 * @param alarmOnOff
	 * @param timeSlot1
	 * @param timeSlot2
	 * @param timeInterval
	 * @param startHour
	 * @param endHour
	 */
	public void setSentaryRemind(int alarmOnOff, int timeSlot1, int timeSlot2, int timeInterval,
			int startHour, int endHour) {
		bluetoothCore.mergeSend(
				new byte[] { (byte) 0xC7, 0x0C },
				new byte[] { (byte) alarmOnOff, (byte) timeSlot1, (byte) timeSlot2,
						(byte) timeInterval, (byte) startHour, (byte) endHour });
	}

	/**
	 * 获取静坐提醒
	 */
	public void getSentaryRemind() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x0D }, null);
	}

	/**
	 * 设置闹钟
	 * 
	 * @param id
	 *            编号
	 * @param type
	 *            重复模式
	 * @param intHour
	 *            时
	 * @param intMinute
	 *            分
	 * @param intOpen
	 *            开关
	 */
	public void setAlarm(int id, int type, int intHour, int intMinute, int intOpen) {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x0E }, new byte[] { (byte) id,
				(byte) type, (byte) intHour, (byte) intMinute, (byte) intOpen });
	}

	/**
	 * 获取闹钟
	 */
	public void getAlarm() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x0f }, null);
	}

	/**
	 * 获取心率
	 */
	public void getHeart() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x10 }, null);
	}

	/**
	 * 心率、血压、运动、自动检测开关状态设置(疲劳度)
	 */
	public void setSwitchState(int heart, int boold, int jump, int state, int fatigue) {
		bluetoothCore.mergeSend(
				new byte[] { (byte) 0xC7, 0x11 },
				new byte[] { (byte) heart, (byte) boold, (byte) jump, (byte) state, (byte) fatigue });
	}

	/**
	 * 获取心率、血压、运动、自动检测开关状态设置
	 */
	public void getSwitchState() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x12 }, null);
	}

	/**
	 * 设置来电信息
	 * 
	 * @param lenth
	 * @param phoneName
	 */
	public void setCallState(int lenth, String phoneName) {
		// A length value of 0 sends just that single zero byte and never reads phoneName.
		if (lenth == 0) {
			bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x13 }, new byte[] { (byte) lenth });
		} else {
			// The name is turned into a Unicode hex string, then into bytes, and cut to at most 24
			// bytes. The payload is laid out as [lenth, byte count, name bytes].
			byte[] phoneNameByte = BaseUtils.HexString2Bytes(BaseUtils.toUnicode(phoneName));
			int len = phoneNameByte.length;
			if (len > 24)
				len = 24;
			byte[] Send = new byte[len + 2];
			System.arraycopy(new byte[] { (byte) lenth, (byte) len }, 0, Send, 0, 2);
			System.arraycopy(phoneNameByte, 0, Send, 2, len);
			bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x13 }, Send);

		}
	}

	/**
	 * 设置提醒
	 * 
	 * @param lenth
	 * @param phoneName
	 */
	public void setRemind(int lenth, String phoneName) {
		// Same layout as setCallState, under a different command header: a zero value sends one
		// byte, anything else sends [lenth, byte count, up to 24 name bytes].
		if (lenth == 0) {
			bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x18 }, new byte[] { (byte) lenth });
		} else {
			byte[] phoneNameByte = BaseUtils.HexString2Bytes(BaseUtils.toUnicode(phoneName));
			int len = phoneNameByte.length;
			if (len > 24)
				len = 24;
			byte[] Send = new byte[len + 2];
			System.arraycopy(new byte[] { (byte) lenth, (byte) len }, 0, Send, 0, 2);
			System.arraycopy(phoneNameByte, 0, Send, 2, len);
			bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x18 }, Send);
		}

	}

	/**
	 * 恢复出厂设置
	 */
	public void restoreFactorySettings() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x19 }, null);
	}

	/**
	 * 获取设备时间
	 */
	public void getDeviceTime() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x02 }, null);
	}

	/**
	 * 设备基本信息同步
	 */
	public void getDeviceInfo() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x04 }, null);
	}

	/**
	 * 获取设备电量
	 */
	public void getDeviceBattery() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x05 }, null);
	}

	/**
	 * 同步用户信息
	 */
	public void getPersionInfo() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x07 }, null);
	}

	/**
	 * 获取用户目标
	 */
	public void getSportTarget() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x09 }, null);
	}

	/**
	 * 设置生产时间
	 * 
	 * @param date
	 */
	public void setProductionDate(Date date) {
		String sDateTime = BaseUtils.DateTime2String(date);
		// Only year, month and day are taken from the date. The year uses a high and a low byte,
		// and the three trailing time bytes are always zero.
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x26 }, new byte[] {
				(byte) (Integer.parseInt(sDateTime.substring(0, 4)) / 256),
				(byte) (Integer.parseInt(sDateTime.substring(0, 4)) % 256),
				(byte) Integer.parseInt(sDateTime.substring(5, 7)),
				(byte) Integer.parseInt(sDateTime.substring(8, 10)), 0x00, 0x00, 0x00 });
	}

	/**
	 * 设置时区, 参数按十六进制数字解析
	 */
	public void setWatchZone(int h0, int h1, int h2) {
		// The decimal digits of each argument are reread as hex. For example, h0 = 12 becomes the
		// string "12", which parses to 0x12 (18).
		bluetoothCore.mergeSend(
				new byte[] { (byte) 0xC7, 0x20 },
				new byte[] {
						(byte) Integer.parseInt(String.valueOf(h0), 16),
						(byte) Integer.parseInt(String.valueOf(h1), 16),
						(byte) Integer.parseInt(String.valueOf(h2), 16) });
	}

	/**
	 * 发送NFC数据
	 */
	public void setNFC(String Hexstring) {
		// hexToBytes returns null for a null or empty string, so such input is sent with a null
		// payload.
		bluetoothCore.mergeSend(new byte[] {}, hexToBytes(Hexstring));
	}
	
	public void SendAPDU(byte[] Apdu) {
		bluetoothCore.mergeSend(new byte[] {}, Apdu);
	}


	public void getWathcZone() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x21 }, null);
	}

	public void getNFC() {
		bluetoothCore.mergeSend(new byte[] {}, null);
	}
	/**
	 * HEX字符串转byte
	 * 
	 * @param inHex
	 *            待转换的Hex字符串
	 * @return 转换后的byte
	 */
	private static byte hexToByte(String inHex) {
		return (byte) Integer.parseInt(inHex, 16);
	}

	/**
	 * Only uppercase digits are found. Any other character maps to -1, so callers uppercase the
	 * input first.
	 */
	private static byte hexCharToNibble(char hex) {
		String hexic = "0123456789ABCDEF";
		return (byte) hexic.indexOf(hex);
	}

	private static String bytesToHex(byte[] data) {
		String result = "";
		for (int i = 0; i < data.length; i++) {
			// Masking with 0xff keeps negative bytes positive. A single-digit result is
			// left-padded, so 0x0A becomes "0A".
			String hex = Integer.toHexString(data[i] & 0xff);
			if (hex.length() == 1) {
				result += "0" + hex;
			} else
				result += hex;
		}
		return result.toUpperCase();
	}

	/**
	 * Computes the reflected CRC-16 with polynomial 0xA001 and initial value 0xFFFF over the first
	 * len bytes. It returns four lowercase hex digits, high byte first.
	 */
	private static String crc16(byte[] data, int len) {
		int crc = 0xFFFF;
		int i, j, c;

		for (i = 0; i < len; i++) {
			c = data[i];
			if (0 < c) {
			} else {
				// Folds a negative signed byte into 0–255; for example, -1 becomes 255. The & 0xFF
				// on the next line also turns the 0 → 256 case back into 0.
				c = 256 + c;
			}
			crc ^= c & 0xFF;
			for (j = 0; j < 8; j++) {
				if ((crc & 1) == 1) {
					crc = (crc >> 1) ^ 0xA001;
				} else {
					crc = (crc >> 1);
				}
			}
		}
		return String.format("%04x", crc & 0xFFFF);
	}

	public void setDUF() {
		// 升级命令
		evtOta = true;
		bluetoothCore.mergeSend(new byte[] { (byte) 0xC7, 0x14 }, null);
	}

	public void setTestModel() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xec, 0x01 }, null);

	}

	public void testHeart() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xc7, 0x22 }, null);
	}

	public void SEQueryRecond() {
		bluetoothCore.mergeSend(new byte[] {}, null);
	}

	public void SEQueryBalances() {
		bluetoothCore.mergeSend(new byte[] {}, null);
	}

	public void SEPowerState(int PowerOn) {
		bluetoothCore.mergeSend(new byte[] {}, new byte[] { (byte) PowerOn });
	}

	public void SERecharge(int Indent, int Money) {
		// Each amount's decimal digits are reread as hex and narrowed to a byte. For example,
		// Indent 10 becomes 0x10 (16), and 100 reads as 0x100, which keeps only its low byte, 0.
		bluetoothCore.mergeSend(new byte[] { 0x5E, (byte) 0xDB },
				new byte[] { 0x00, 0x00, 0x00, hexToByte(Indent + ""), hexToByte(Money + ""), 0x00});
	}

	public void SESetQueryRecond(int RechargeMarks, int MonthlyMarks, int Standby,
			String[] inipArray) {
		String inipInfo = "";
		// The three mark bytes start the payload as six hex digits. Each array entry is then
		// appended after a two-digit byte count.
		inipInfo += bytesToHex(new byte[] { (byte) RechargeMarks, (byte) MonthlyMarks,
				(byte) Standby });
		for (int index = 0; index < inipArray.length; index++) {
			// Each entry is a hex string, so its byte count is half its length. For example,
			// "A1B2C3" is prefixed with "03".
			String strLen = Integer.toHexString(inipArray[index].length() / 2).toUpperCase();
			if (strLen.length() == 1) {
				strLen = "0" + strLen;
			}
			inipInfo += strLen;
			inipInfo += inipArray[index];
		}
		bluetoothCore.mergeSend(new byte[] {}, hexToBytes(inipInfo));
	}

	/**
	 * 16进制表示的字符串转换为字节数组
	 * 
	 * @param hexString
	 *            16进制表示的字符串
	 * @return byte[] 字节数组
	 */
	private byte[] hexToBytes(String hexString) {
		if ((hexString == null) || hexString.equals("")) {
			return null;
		}
		// Uppercasing first lets lowercase input, such as the CRC string, match hexCharToNibble's
		// table.
		hexString = hexString.toUpperCase();
		// Characters are paired from the left; an odd trailing character is dropped.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (hexCharToNibble(hexChars[pos]) << 4 | hexCharToNibble(hexChars[pos + 1]));
		}
		return d;
	}

	private static byte[] readFileBytes(String filePath) {
		byte[] data = null;
		File file = new File(filePath);
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// The buffer is sized from file.length() and filled with one read call. Any
			// IOException makes the method return null.
			data = new byte[(int) file.length()];
			inputStream.read(data);
		} catch (IOException e) {
			e.printStackTrace();
			data = null;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
		return data;
	}

	private Intent otaIntent;

	/**
	 * 同步OTA开始时,需要获取文件长度和crc校验值
	 */
	public void initOTA(String filePath) {

		byte[] fileData = readFileBytes(filePath);
		// A file that can't be read sends nothing.
		if (fileData == null) {
			return;
		}
		// The length is left-padded to eight hex digits, giving a four-byte big-endian field. For
		// example, 300 bytes gives "0000012c" and then 00 00 01 2C. The two CRC bytes follow it,
		// high byte first.
		String strLen = "00000000" + Integer.toHexString(fileData.length);
		strLen = strLen.substring(strLen.length() - 8, strLen.length());
		byte[] crcData = hexToBytes(crc16(fileData, fileData.length));
		strLen = strLen + bytesToHex(crcData);
		bluetoothCore.mergeSend(new byte[] { (byte) 0xc7, 0x1a }, hexToBytes(strLen));
	}

	public void sendOtaPackage(int packageNum, byte[] data) {
		// The package number becomes a two-byte big-endian prefix; for example, 5 gives 00 05.
		// Only the last four hex digits are kept, so 70000 (0x11170) is sent as 11 70.
		String strLen = "0000" + Integer.toHexString(packageNum);
		strLen = strLen.substring(strLen.length() - 4, strLen.length());
		String sendStr = "";
		sendStr += strLen;
		sendStr += bytesToHex(data);
		bluetoothCore.mergeSend(new byte[] { (byte) 0xc7, 0x15 }, hexToBytes(sendStr));
	}

	public void startOTA() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xc7, 0x16 }, null);
	}

	public void startOTA(Context context, String addr) {

		// A null or empty address logs and returns without starting anything.
		if (addr == null || "".equals(addr)) {
			Log.i("", "蓝牙地址错误");
			return;
		}

		// OTA地址为蓝牙地址最后一个字节加1
		String tmpHex = Integer.toHexString(Integer.parseInt(
				addr.substring(addr.length() - 2, addr.length()), 16) + 1);
		tmpHex = tmpHex.toUpperCase();
		if (tmpHex.length() < 2) {
			// 补0
			tmpHex = 0 + tmpHex;
		} else if (tmpHex.equals("100")) {
			tmpHex = "00";
		}

		String ota_addr = addr.substring(0, addr.length() - 2) + tmpHex;
		String ota_path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/btlinker_w/xju.zip";
		Log.i("", "" + ota_addr);
		Log.i("", "" + ota_path);
		// The intent is kept in a field because stopOTA stops the service with this same object.
		// It therefore depends on startOTA having run first.
		otaIntent = new Intent(context, OTAService.class);
		otaIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", ota_addr);
		otaIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
		otaIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 0);
		otaIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", ota_path);
		otaIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", false);
		// The firmware file path is fixed under external storage, so the archive must already be
		// there when the service starts.
		context.startService(otaIntent);

	}

	public void stopOTA(Context context) {
		context.stopService(otaIntent);
	}

	public void ClearBleCache() {

		// Passes the core's current GATT object, which may be null when no connection has been
		// made.
		bluetoothCore.refreshDeviceCache(bluetoothCore.mBluetoothGatt);
	}

	/**
	 * 测试指令
	 */
	public void testShell(String cmd) {
		Log.i("", "");
		XZRProtocolNative.getInstance().Shell(cmd);
	}

	public void testScript(byte[] script) {
		StringBuilder stringBuilder = new StringBuilder(script.length);
		for (byte byteChar : script)
			stringBuilder.append(String.format("", byteChar));
		Log.i("", stringBuilder.toString() + "");
		bluetoothCore.mergeSend(new byte[] {}, script);
	}

	public void setCallBackDataListener(CallBackDataListener calllistener) {
		// Like internalInterfaceBackCall, this writes a static field, so the last listener set is
		// shared by all instances.
		this.mCallBackListen = calllistener;
	}

	/**
	 * 设置SPI Flash
	 */
	public void setSPIFlash(int distance) {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xec, 0x02 }, new byte[] { (byte) distance });
	}

	/**
	 * 老化测试
	 */
	public void setAgingTest(int bluetoothControl, int displayControl) {
		bluetoothCore
				.mergeSend(new byte[] { (byte) 0xec, 0x03 }, new byte[] { (byte) bluetoothControl,
						(byte) displayControl });
	}

	public void getProductionDate() {
		// 获取设备生产日期
		bluetoothCore.mergeSend(new byte[] { (byte) 0xc7, 0x27 }, null);
	}

	public void setSwitchStateN056(int lift, int random, int left, int right, int fastLight,
			int drop, int sport) {
		// The seven switches go out as single bytes in argument order: lift, random, left, right,
		// fastLight, drop, sport.
		bluetoothCore.mergeSend(new byte[] { (byte) 0xc7, 0x1b }, new byte[] { (byte) lift,
				(byte) random, (byte) left, (byte) right, (byte) fastLight, (byte) drop,
				(byte) sport });
	}

	public void getSwitchStateN056() {
		bluetoothCore.mergeSend(new byte[] { (byte) 0xc7, 0x1c }, null);
	}

}
