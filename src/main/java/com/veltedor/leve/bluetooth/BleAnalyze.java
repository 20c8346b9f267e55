/*
 * Decodes reply frames from a Bluetooth device into string maps and hands each map to the listener
 * stored in BleUtils.mCallBackListen. dataAnalysis checks the frame header and its declared
 * length. It then picks a branch from the command group in byte 4 and the sub-command in byte 5,
 * and reads the payload that starts at byte 9. Most branches treat the byte before the last as a
 * status, where zero means Success. The card branches also read the shared
 * BleUtils.balanceCardType, so it must be set before those replies arrive. bytesToBitPairs is a
 * helper used only by the sleep reply.
 */
package com.veltedor.leve.bluetooth;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static decoding routines and keeps no instance state, so callers use the static
 * methods directly.
 */
public class BleAnalyze {
	
	
	
	public BleAnalyze() {
		
	}
	/*支付解析*/
	public static void PaymentAnalysis(byte[] data){
		// Sends the shared listener a map that holds only the fixed head value below. The bytes
		// passed in do not change what is sent.
		Map<String, String> m = new HashMap<String, String>();
		m.put("head", "8AFFD0");
		BleUtils.mCallBackListen.getBluetoothData(m);
    }
	
	
	/**
	 * Splits each payload byte into four 2-bit values, high bits first, each followed by a space.
	 * For example, 0xB4 (binary 10 11 01 00) adds "2 3 1 0 ".
	 */
	private static String bytesToBitPairs(byte[] data) {
		String string = "";
		// Skips the nine header bytes and the last two bytes. On an 11-byte frame the loop never
		// runs and the result is an empty string.
		for(int i = 9 ;i < data.length-2 ; i++){	
		    String one = String.valueOf((data[i] & 0xC0) >> 6) + " ";
		    String two = String.valueOf((data[i] & 0x30) >> 4) + " ";
		    String three = String.valueOf((data[i] & 0x0C) >> 2) + " ";
		    String four = String.valueOf((data[i] & 0x03)) + " ";
		    
		    string = string + one + two+ three + four;	
		}
		
		return string;
	}

	/*获取设备所有的数据*/
	public static void dataAnalysis(byte[] data){
		
		// Collects the fields of one reply. Each branch that reaches the listener puts a "head"
		// key naming the reply, and most also put "result".
		Map<String, String> m = new HashMap<String, String>();		
		// Eleven bytes is the smallest frame: nine header bytes plus the status byte and the final
		// byte.
		if(data == null || data.length < 11){
			return;
		}
		if(data[0]!=(byte) 0x8A||data[1]!=(byte) 0xFF){
			return;
		}
		
		// Bytes 2 and 3 form a big-endian total length. For example, 0x00 0x10 gives "0010", which
		// is 16, so the whole array must be exactly 16 bytes long.
		int len =Integer.parseInt(String.format("%02X", data[2])+String.format("%02X", data[3]),16);
		int index = data.length;
		// A frame whose declared length differs from its real length is dropped silently, and no
		// callback is made.
		if(index!=len){
			return;
		}
		int head1,head2;
		// The bytes are sign-extended into ints. That is why the comparisons with 0xC7, 0x5E, 0xFC
		// and 0xEC, and the 0x5E sub-command cases, cast the constant to byte. The 0xC7 cases are
		// all below 0x80, so they match directly.
		head1 = data[4];
		head2 = data[5];
		if(head1==(byte) 0xC7){	//设备指令
			switch(head2){
				case 0x02:
					m.put("head", "getDeviceTime");
					// The time fields are read through byte 15, so shorter frames are dropped
					// before any field is read.
					if(data.length < 16){
						return;
					}
					if(data[index-2] == 0){
						// The year is two bytes, high byte first, joined as hex text and parsed in
						// base 16. For example, 0x01 0x02 gives 258. The other fields are single
						// bytes read the same way.
						int year = Integer.parseInt(String.format("%02X", data[9])+String.format("%02X", data[10]),16);
						int month = Integer.parseInt(String.format("%02X", data[11]),16);
						int day = Integer.parseInt(String.format("%02X", data[12]),16);
						int hour = Integer.parseInt(String.format("%02X", data[13]),16);
						int minute = Integer.parseInt(String.format("%02X", data[14]),16);
						int second = Integer.parseInt(String.format("%02X", data[15]),16);
						String string = year + "-" + month+"-" + day+" " + hour+":" + minute+":" + second;
						m.put("result", "Success");
						m.put("time", string);
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x03:
					m.put("head", "setSyncTime");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x04: {
				    m.put("head", "getDeviceInfo");
				    if(data.length < 15){
				    	return;
				    }
				    // These bytes are appended as signed values, so any byte above 0x7F prints as
				    // a negative number.
				    m.put("version", data[10]+"."+data[11]+"."+data[12]);
				    m.put("level", data[9]+"");
				    m.put("time", data[13]+":"+data[14]);
				    if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x05: {
				    m.put("head", "getDeviceBattery");
				    // No length check is needed here, because byte 9 exists in every frame that
				    // passed the 11-byte minimum.
				    m.put("level", data[9]+"");
				    if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x06:
					m.put("head", "setPersionInfo");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x07: {
				    m.put("head", "getPersionInfo");
				    if(data.length < 16){
				    	return;
				    }
					// Masking with 0xFF keeps each field unsigned. For example, 0xB4 becomes 180,
					// not -76.
					String height = (data[9]&0xFF)+"";
					String weight = (data[10]&0xFF)+"";
					String sex =(data[11]&0xFF) +"";
					String walkingStep = (data[12]&0xFF) +"";
					String jogingStep =(data[13]&0xFF) +"";
					String runningStep = (data[14]&0xFF) +"";
					String age =(data[15]&0xFF) +"";
					m.put("height", height);
					m.put("weight", weight);
					m.put("sex", sex);
					m.put("walkingStep", walkingStep);
					m.put("jogingStep", jogingStep);
					m.put("runningStep", runningStep);
					m.put("age", age);
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x08:
					m.put("head", "setSportTarget");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x09: {
				    m.put("head", "getSportTarget");
				    // The target is a big-endian 16-bit value. For example, 0x27 0x10 gives 10000.
				    m.put("target", ((data[10]&0xFF) | ((data[9] & 0xFF) << 8))+"");
				    if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x0A: {
					// The hex dump is built before the length check and is used only to locate the
					// date tokens below.
					StringBuilder builder13 = new StringBuilder(data.length);
				    for (byte byteChar : data) {
				        builder13.append(String.format("%02X ", byteChar));
				    }
				    m.put("head", "getSportData");
				    if(data.length < 31){
				    	return;
				    }
					// Four big-endian 16-bit fields occupy bytes 9 to 16. Bytes 17 to 24 are not
					// read, and walk, jog and run come from bytes 25 to 30.
					String steps = ((data[10]&0xFF) | ((data[9] & 0xFF) << 8))+"";
					String distance = ((data[12]&0xFF) | ((data[11] & 0xFF) << 8))+"";
					String calories = ((data[14]&0xFF) | ((data[13] & 0xFF) << 8))+"";
					String sleepTime =((data[16]&0xFF) | ((data[15] & 0xFF) << 8))+"";
					m.put("steps", steps);
					m.put("distance", distance);
					m.put("calories", calories);
					m.put("sleepTime", sleepTime);
				    String walk = ((data[26]&0xFF) | ((data[25] & 0xFF) << 8))+"";
					String jog = ((data[28]&0xFF) | ((data[27] & 0xFF) << 8))+"";
					String run = ((data[30]&0xFF) | ((data[29] & 0xFF) << 8))+"";
					m.put("walk", walk);
					m.put("jog", jog);
					m.put("run", run);
					String str_b = builder13.toString();
					String arr[] = str_b.split(" ");
					// split drops the trailing empty token, so the token count equals the byte
					// count. Only a 37-byte frame gets a date, taken from bytes 31 and 32 (year),
					// 33 (month) and 34 (day).
					if(arr.length==37){
						String Year = Integer.parseInt(arr[arr.length-6]+arr[arr.length-5],16)+"";
						String mouth = Integer.parseInt(arr[arr.length-4],16)+"";
						String day = Integer.parseInt(arr[arr.length-3],16)+"";
						String date = Year+"-"+mouth+"-"+day;
						
						m.put("date", date);
					}
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x0B: {
					StringBuilder builder10 = new StringBuilder(data.length);
				    for (byte byteChar : data) {
				        builder10.append(String.format("%02X ", byteChar));
				    }
				    m.put("head", "getSleepData");
				    // The sleep payload is handed on as the space-separated 2-bit values from
				    // bytesToBitPairs.
				    m.put("sleepData", bytesToBitPairs(data));
					String arr[] = builder10.toString().split(" ");
					// Only a 39-byte frame gets a date, taken from bytes 33 to 36 in the same
					// layout as the sport reply.
					if(arr.length==39){
						String Year = Integer.parseInt(arr[arr.length-6]+arr[arr.length-5],16)+"";
						String mouth = Integer.parseInt(arr[arr.length-4],16)+"";
						String day = Integer.parseInt(arr[arr.length-3],16)+"";
						String date = Year+"-"+mouth+"-"+day;
						m.put("date", date);
					}
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x0C: {
					m.put("head", "setSentaryRemind");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x0D: {
					m.put("head", "getSentaryRemind");
					if(data.length < 15){
						return;
					}
				    // toBinaryString drops leading zeros. For example, 0x05 becomes "101", so bit
				    // positions must be counted from the right end.
				    m.put("week", Integer.toBinaryString(data[9]&0xFF));
				    m.put("interval", (data[10]&0xFF)+"");
				    m.put("starttime", (data[11]&0xFF) + ":" + (data[12]&0xFF));
				    m.put("endtime", (data[13]&0xFF) + ":" + (data[14]&0xFF));
				    if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x0E:
					m.put("head", "setAlarm");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x0F: {
					m.put("head", "getAlarm");
					// Three alarms of four bytes each (switch, hour, minutes, week) fill bytes 9
					// to 20.
					if(data.length < 21){
						return;
					}
					m.put("oneAlarmSwitch", data[9]+"");
					m.put("oneAlarmHour", data[10]+"");
					m.put("oneAlarmMinutes", data[11]+"");
					m.put("oneAlarmWeek", data[12]+"");
					m.put("twoAlarmSwitch", data[13]+"");
					m.put("twoAlarmHour", data[14]+"");
					m.put("twoAlarmMinutes", data[15]+"");
					m.put("twoAlarmWeek", data[16]+"");
					m.put("threeAlarmSwitch", data[17]+"");
					m.put("threeAlarmHour", data[18]+"");
					m.put("threeAlarmMinutes", data[19]+"");
					m.put("threeAlarmWeek", data[20]+"");
					// A frame longer than 28 bytes carries two more alarms in bytes 21 to 28.
					if(data.length > 28){
						m.put("fourAlarmSwitch", data[21]+"");
						m.put("fourAlarmHour", data[22]+"");
						m.put("fourAlarmMinutes", data[23]+"");
						m.put("fourAlarmWeek", data[24]+"");
						m.put("fiveAlarmSwitch", data[25]+"");
						m.put("fiveAlarmHour", data[26]+"");
						m.put("fiveAlarmMinutes", data[27]+"");
						m.put("fiveAlarmWeek", data[28]+"");
					}
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x10: {
					m.put("head", "getHeart");
				    // Each heart record is 9 bytes, after the 9-byte header and before the 2
				    // trailing bytes. For example, a 29-byte frame gives (29-11)/9 = 2 records, at
				    // bytes 9-17 and 18-26.
				    int count = (data.length - 11) / 9;
					for(int i = 0; i < count; i++){
						// parseInt has no radix here, so the hex text is read as a decimal number.
						// A byte 0x12 yields 12, and a byte containing a hex digit A-F raises
						// NumberFormatException.
						String yearIndex = Integer.parseInt(String.format("%02X", data[9+i*9])+String.format("%02X", data[9+i*9+1])) + "";
						String mouthIndex = Integer.parseInt(String.format("%02X", data[10+i*9+1])) + "";
						String dayIndex = Integer.parseInt(String.format("%02X", data[11+i*9+1])) + "";
						String hourIndex = Integer.parseInt(String.format("%02X", data[12+i*9+1])) + "";
						String minutesIndex = Integer.parseInt(String.format("%02X", data[13+i*9+1])) + "";
						String secondIndex = Integer.parseInt(String.format("%02X", data[14+i*9+1])) + "";
						String date = yearIndex + "-" + mouthIndex + "-" + dayIndex + " " + hourIndex + ":" + minutesIndex + ":" +secondIndex;
						// The reading is kept as four hex characters and is not converted to a
						// number.
						String value = String.format("%02X", data[15+i*9+1]) + String.format("%02X", data[16+i*9+1]);
						m.put("date"+i, date);
						m.put("value"+i, value);
					}
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x11:
					m.put("head", "setSwitchState");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x12: {
				    m.put("head", "getSwitchState");
				    // The five switch bytes run through index 13, so fourteen bytes are required.
				    if(data.length < 14){
				    	return;
				    }
				    m.put("callSwitch", data[9]+"");
				    m.put("smsSwitch", data[10]+"");
				    m.put("notifySwitch", data[11]+"");
				    m.put("disconnectSwitch", data[12]+"");
				    m.put("raise", data[13]+"");
				    if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x13:
					m.put("head", "setCallState");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x14:
					m.put("head", "setDUF");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x15:
					m.put("head", "sendOtaPackage");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x16:
					m.put("head", "startOTA");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x17: {
					StringBuilder builder12 = new StringBuilder(data.length);
				    for (byte byteChar : data) {
				        builder12.append(String.format("%02X ", byteChar));
				    }
					m.put("head", "getOneHourSportData");
					// Twenty-four big-endian 16-bit values fill bytes 9 to 56, so at least 57
					// bytes are needed.
					if(data.length < 57){
						return;
					}
					String strTemp = "";
					for(int i = 0;i<48;i+=2){
						int data1 = (data[i+10]&0xFF) | ((data[i+9]&0xFF) << 8);
						strTemp += data1 + " ";
					}
					m.put("oneHourSepts", strTemp);
					
					String str_a = builder12.toString();
					String arr1[] = str_a.split(" ");
					// Only a 63-byte frame gets a date, taken from bytes 57 to 60.
					if(arr1.length==63){
						String Year = Integer.parseInt(arr1[arr1.length-6]+arr1[arr1.length-5],16)+"";
						String mouth = Integer.parseInt(arr1[arr1.length-4],16)+"";
						String day = Integer.parseInt(arr1[arr1.length-3],16)+"";
						String date = Year+"-"+mouth+"-"+day;
						m.put("date", date);
					}
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x18:
					m.put("head", "setRemind");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x19:
					m.put("head", "restoreFactorySettings");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x1A:
					m.put("head", "initOTA");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x1B:
					m.put("head", "setSwitchStateN056");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x1C: {
				    m.put("head", "getSwitchStateN056");
				    // Seven switch bytes run through index 15, so sixteen bytes are required.
				    if(data.length < 16){
				    	return;
				    }
				    m.put("callSwitch", data[9]+"");
				    m.put("smsSwitch", data[10]+"");
				    m.put("notifySwitch", data[11]+"");
				    m.put("disconnectSwitch", data[12]+"");
				    m.put("raise", data[13]+"");
				    m.put("lowMoney", data[14]+"");
				    m.put("sedentary", data[15]+"");
				    if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x20: {
					m.put("head", "setWatchZone");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x21:
				    m.put("head", "getWathcZone");
				    if(data.length < 12){
				    	return;
				    }
					if(data[index-2] == 0){
						m.put("result", "Success");
						// The zone is the three bytes as six hex characters, for example 0x01 0x02
						// 0x03 gives "010203". It is added only when the status is zero.
						String string = String.format("%02X", data[9])+String.format("%02X", data[10])+String.format("%02X", data[11]);
						m.put("zone", string);
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x22:
					m.put("head", "testHeart");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					// The value is read whether or not the status reports success.
					m.put("value", (data[9]&0xFF)+"");
					break;
				case 0x26:
					m.put("head", "setProductionDate");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x27: {
					m.put("head", "getProductionDate");
					if(data.length < 13){
						return;
					}
					if(data[index-2] == 0){
						// The year, month and day use the same hex-joined encoding as the device
						// time reply.
						int yearGet = Integer.parseInt(String.format("%02X", data[9])+String.format("%02X", data[10]),16);	//年
						int monthGet = Integer.parseInt(String.format("%02X", data[11]),16);			//月
						int dayGet = Integer.parseInt(String.format("%02X", data[12]),16);			//日
						
						String time = yearGet + "-" + monthGet+"-" + dayGet;
						m.put("result", "Success");
						m.put("time", time);
						m.put("result", "Success");
						m.put("time", time);
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x31: {
					m.put("head", "getSportDataByFiveMinute");
					if(data.length < 15){
						return;
					}
					// This branch never checks the status byte, so its map has no "result" key.
					String Year = Integer.parseInt(String.format("%02X", data[9])+String.format("%02X", data[10]),16)+"";
					String mouth = Integer.parseInt(String.format("%02X", data[11]),16)+"";
					String day = Integer.parseInt(String.format("%02X", data[12]),16)+"";
					String date = Year+"-"+mouth+"-"+day;
					m.put("date", date);
					m.put("index", (data[13] & 0xFF)+"");
					m.put("days", (data[14] & 0xFF)+"");
					String string = "";
					// Big-endian pairs start at byte 15 and stop before the trailing bytes. For
					// example, with a 21-byte frame, len-17 is 4, so values come from bytes 15-16
					// and 17-18.
					for(int i = 0; i + 1 < (data.length-17); i+=2){
						int value = (data[i+16]&0xFF) | ((data[i+15]&0xFF) << 8);
						string += value + " ";
					}
					m.put("step", string);
				    break;
				}
				default:
					return;
			}
			
		}
		
		else if(head1==(byte) 0x5E){	//essd卡操作
			switch(head2){
				// Unlike the other branches, "result" here holds the payload hex and not Success
				// or Fail. The status byte is not checked.
				case (byte) 0xD0: {
					m.put("head", "SendAPDU");
					StringBuilder builder = new StringBuilder(data.length);
				    for (byte byteChar : data) {
				        builder.append(String.format("%02X ", byteChar));
				    }
				    String arr[] = builder.toString().split(" ");
				    // The count leaves out the nine header tokens and the last two tokens. For
				    // example, a 14-byte frame gives three payload tokens.
				    int count = arr.length - 9 - 2;
				    String string = "";
				    for(int i = 0; i < count; i++){
				    	string = string + arr[i+9] + " ";
				    }
				    m.put("result", string.trim());
					break;
				}
				case (byte) 0xD1: {
					m.put("head", "SEPowerState");
					StringBuilder builder = new StringBuilder(data.length);
				    for (byte byteChar : data) {
				        builder.append(String.format("%02X ", byteChar));
				    }
				    String arr[] = builder.toString().split(" ");
				    int count = arr.length - 9 - 2;
				    String string = "";
				    for(int i = 0; i < count; i++){
				    	string = string + arr[i+9] + " ";
				    }
				    // The attribute text keeps its trailing space, whereas the SendAPDU branch
				    // trims it.
				    m.put("attr", string);
				    if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case (byte) 0xD7:	//获取卡余额
					m.put("head", "SEQueryBalances");
					if(data[data.length-2] == 0){
						StringBuilder builder = new StringBuilder(data.length);
					    for (byte byteChar : data) {
					        builder.append(String.format("%02X ", byteChar));
					    }
					    String arr[] = builder.toString().split(" ");
					    int count = arr.length - 9 - 2;
					    String string = "";
					    for(int i = 0; i < count; i++){
					    	// The tokens are joined with no separator, so the payload becomes one
					    	// continuous hex string.
					    	string = string + arr[i+9];
					    }
					    // Type 1 reads the hex text as decimal digits. For example, "001234" gives
					    // 1234, which becomes 12.34. Type 2 reads it as hex, so "0004D2" also
					    // gives 12.34. Any other type leaves the raw hex text.
					    if(BleUtils.balanceCardType==1){
					    	string = Float.parseFloat(string)/100.0f+"";
					    }
					    else if(BleUtils.balanceCardType==2){
					    	string = Integer.parseInt(string, 16)/100.0f+"";
					    }
						m.put("result", "Success");
						m.put("balances", string);
					}
					else{
						m.put("result", "Fail");
						// A failed query still reports a balance, using a fixed zero text.
						m.put("balances", "0.00");
					}
					break;
							
				case (byte) 0xD8: {
					m.put("head", "SEQueryRecond");
					StringBuilder builder3 = new StringBuilder(data.length);
				    for (byte byteChar : data) {
				        builder3.append(String.format("%02X ", byteChar));
				    }
				    
				    if(BleUtils.balanceCardType==1){
				    	if(data[data.length-2] == 0&&data.length>47){
							// Each byte takes three characters ("XX "). Skipping 27 characters
							// drops the nine header bytes, and cutting 6 drops the last two bytes.
							String str_b1 = builder3.toString().substring(27, builder3.toString().length()-6);
							String arr[] = str_b1.split(" ");
							// The records are 47 tokens each. Any leftover tokens short of a full
							// record are ignored.
							for(int i = 0; i<arr.length/47;i++){
								// The time fields are raw hex tokens with "20" prepended, so a
								// byte such as 0x12 prints as 12.
								String time = "20" + arr[i*47] + "-" + arr[i*47+1] +"-"+ arr[i*47+2]+" " +  arr[i*47+3] + ":" + arr[i*47+4] + ":"+arr[i*47+5];
								String amount = arr[i*47+6] + arr[i*47+7] + arr[i*47+8]
										+ arr[i*47+9] + arr[i*47+10] + arr[i*47+11];
								// The six amount bytes are read as decimal digits and divided by
								// 100, the same way as the type 1 balance.
								String money = Float.parseFloat(amount)/100.0f+"";
								String rechargeField = arr[i*47+12]+arr[i*47+13]+arr[i*47+14]+arr[i*47+15]+arr[i*47+16]+arr[i*47+17];
								String recordType = arr[i*47+42];
								String trailingField = arr[i*47+43]+arr[i*47+44];
								// Records are stored under numbered keys recond0, recond1 and so
								// on.
								m.put("recond"+i, time+" "+money+" "+recordType);
							}
							
							// In this path only numbered keys are written, so the plain "recond"
							// key always ends up as an empty string.
							if(m.get("recond")==null){
								m.put("recond","");
							}
							
							m.put("result", "Success");
						}
						else{
							m.put("recond","");
							m.put("result", "Fail");
						}

				    }
				    else if(BleUtils.balanceCardType==2){
				    	if(data[data.length-2] == 0){
				    		String hex = builder3.toString();
				    		// "5E D8" normally sits at character 12, which is bytes 4 and 5.
				    		// Adding 15 moves to character 27, the start of byte 9.
				    		int start = hex.indexOf("5E D8")+15;
				    		int end = hex.lastIndexOf("00 06");
				    		// If "00 06" is absent or lies before the start, the text is empty. It
				    		// then splits into a single empty token, so no records are produced
				    		// and "recond" is set to empty below.
				    		String str_b1 = end >= start ? hex.substring(start, end).trim() : "";
							String arr[] = str_b1.split(" ");
							// A payload that ends in 6A 83 or 6A 82 is passed through as the
							// two-byte text in "recond", and records are not parsed.
							if(arr.length >= 2&&arr[arr.length-2].equals("6A")&&(arr[arr.length-1].equals("83")||arr[arr.length-1].equals("82"))){
								m.put("recond", arr[arr.length-2]+arr[arr.length-1]);
							}else{
								for(int i = 0; i<arr.length/25;i++){
									// Each 25-token record yields token 9, then tokens 5-8 joined,
									// then a timestamp from tokens 16-17 (year), 18, 19 and 20-22.
									// All of these are raw hex.
									m.put("recond"+i, arr[i*25+9]+" "+    arr[i*25+5]+arr[i*25+6]+arr[i*25+7]+arr[i*25+8]+" "+ arr[i*25+16]+arr[i*25+17]+"-"+ arr[i*25+18]+"-"+arr[i*25+19]+" "+arr[i*25+20]+":"+arr[i*25+21]+":"+arr[i*25+22]);
								}
							}
							
							if(m.get("recond")==null){
								m.put("recond","");
							}
							m.put("result", "Success");
						}
						else{
							m.put("recond","");
							m.put("result", "Fail");
						}
				    }
				
					// When balanceCardType is neither 1 nor 2, the map reaches the listener with
					// only its head.
					break;
				}
							
				case (byte) 0xDB:
					m.put("head", "SERecharge");
					// This branch judges success from byte 9, the first payload byte, and not from
					// the byte before the last.
					if(data[9] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				
				case (byte) 0xDC: {
					m.put("head", "SESetQueryRecond");
					StringBuilder builder = new StringBuilder(data.length);
				    for (byte byteChar : data) {
				        builder.append(String.format("%02X ", byteChar));
				    }
				    String arr[] = builder.toString().split(" ");
				    // The payload tokens are gathered as in the balance query, joined with no
				    // separator.
				    int count = arr.length - 9 - 2;
				    String string = "";
				    for(int i = 0; i < count; i++){
				    	string = string + arr[i+9];
				    }
				    // A reply without payload bytes has no balance to parse.
				    if(count > 0 && BleUtils.balanceCardType==1){
				    	string = Float.parseFloat(string)/100.0f+"";
				    }
				    else if(count > 0 && BleUtils.balanceCardType==2){
				    	string = Integer.parseInt(string, 16)/100.0f+"";
				    }
				    m.put("balances", string);
				    if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
							
				case (byte) 0xDD: {
				    m.put("head", "setNFC");
				    if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
							
				case (byte) 0xDE: {
				    m.put("head", "getNFC");
					// Only on success are bytes 9 through length-3 dumped, each as "XX " with a
					// trailing space.
					if(data[index-2] == 0){
						String string = "";
						for(int i =0 ; i<data.length;i++){
							if(i>8&&i<data.length-2){
								string =string+ (String.format("%02X ", data[i]));
							}
						}
						m.put("value", string);
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				default:
					return;
			}
		}
	
		else if(head1==(byte) 0xFC && head2==(byte) 0xC3){
			m.put("head", "connectDeviceSure");
			// This confirmation succeeds only when byte 9 equals 1, not when it is zero like the
			// status checks elsewhere.
			if(data[9] == 0x01){
				m.put("result", "Success");
			}
			else{
				m.put("result", "Fail");
			}
		}
		
		else if(head1==(byte) 0xEC){	//测试指令
			switch(head2){
				case 0x01:
					m.put("head", "setTestModel");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				case 0x02: {
					m.put("head", "setSPIFlash");
					StringBuilder builder7 = new StringBuilder(data.length);
				    for (byte byteChar : data) {
				        builder7.append(String.format("%02X ", byteChar));
				    }
					if(data[index-2] == 0){
						// The font text is the payload as space-separated hex tokens, ending with
						// a space.
						m.put("font", builder7.toString().substring(27, builder7.toString().length()-6));
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				}
				case 0x03:
					m.put("head", "setAgingTest");
					if(data[index-2] == 0){
						m.put("result", "Success");
					}
					else{
						m.put("result", "Fail");
					}
					break;
				default:
					// Unknown test sub-commands return without calling the listener.
					return;
			}
			
		}
		
		else{
			// Frames from any other command group are dropped without a callback.
			return;
		}
		
		// Only branches that end with break reach this call. Early returns for short frames and
		// unknown commands skip it.
		BleUtils.mCallBackListen.getBluetoothData(m);
		
	}

}
