/*
 * Gives numeric tag codes used in configuration, control, query and call messages a name as enum
 * constants, and each constant keeps its code in the public code field. fromCode turns a received
 * code back into a constant by an explicit switch, not by searching the values. Codes missing from
 * that switch, including 0x9e01, 0x9e02, 0x9e36 and 0x92, come back as TAG_COMMON.
 */
package com.drariro.api.ble;

enum ConfigTag {
	// 配置项TAG
	TAG_USER_HEIGHT(0x9e01),
	TAG_USER_WEIGHT(0x9e02),
	TAG_USER_SEX(0x9e03),
	TAG_USER_STEPLEN(0x9e04),
	TAG_MSG_VIBRATE(0x9e05),
	TAG_ALARM(0x9e07),
	TAG_USER_AGE(0x9e08),
	TAG_OLED_LIGHT(0x9e0a),
	TAG_DISPLAY_LIGHT(0x9e0d),
	TAG_ANTILOST_DELAY(0x9e0f),
	TAG_ANTILOST_ENABLE(0x9e10),
	TAG_DEVICE_BT_NAME(0x9e14),
	TAG_DEVICE_ID(0x9e15),
	TAG_SOFTWARE_VEERSION(0x9e16),
	TAG_HARDWARE_VERSION(0x9e17),
	
	TAG_LIGHT_ENABLE(0x9e24),
	TAG_PRESS_VIBRATE(0x9e25),
	TAG_ACNS_FLITER(0x9e29),
	TAG_BT_BROADCAST_HZ(0x9e30),
	TAG_HEARTRATE_AUTO_WORK(0x9e31),
	TAG_IBEACON_UUID(0x9e32),
	TAG_IBEACON_MAJOR(0x9e33),
	TAG_IBEACON_MINOR(0x9e34),
	TAG_BT_POWER(0x9e35),
	
	TAG_MATH_EXPIRE(0x9e50),
	
	TAG_DEBUG_RECHARGE(0x9e36),// debug
	// 控制TAG
	TAG_CTRL_SHUTDOWN(0x92),
	// 查询TAG
	TAG_INFO_BATTERY(0x9f),
	// 通讯TAG
	TAG_CTRL_CALLPHONE(0x9004),
	
	/**
	 * Its own code 0x0001 is not in the switch either, but it is reached through the default.
	 */
	TAG_COMMON(0x0001);
	
	/**
	 * A code that no case matches, such as a negative value or 0x1234, returns TAG_COMMON rather
	 * than null, so callers can't tell an unknown tag from a real TAG_COMMON.
	 */
	protected static ConfigTag fromCode(int value) {
		switch (value) {
		case 0x9e03:
			return TAG_USER_SEX;
		case 0x9e04:
			return TAG_USER_STEPLEN;
		case 0x9e05:
			return TAG_MSG_VIBRATE;
		case 0x9e07:
			return TAG_ALARM;
		case 0x9e08:
			return TAG_USER_AGE;
		case 0x9e0a:
			return TAG_OLED_LIGHT;
		case 0x9e0d:
			return TAG_DISPLAY_LIGHT;
		case 0x9e0f:
			return TAG_ANTILOST_DELAY;
		case 0x9e10:
			return TAG_ANTILOST_ENABLE;
		case 0x9e14:
			return TAG_DEVICE_BT_NAME;
		case 0x9e15:
			return TAG_DEVICE_ID;
		case 0x9e16:
			return TAG_SOFTWARE_VEERSION;
		case 0x9e17:
			return TAG_HARDWARE_VERSION;
			
		case 0x9e24:
			return TAG_LIGHT_ENABLE;
		case 0x9e25:
			return TAG_PRESS_VIBRATE;
		case 0x9e29:
			return TAG_ACNS_FLITER;
		case 0x9e30:
			return TAG_BT_BROADCAST_HZ;
		case 0x9e31:
			return TAG_HEARTRATE_AUTO_WORK;
		case 0x9e32:
			return TAG_IBEACON_UUID;
		case 0x9e33:
			return TAG_IBEACON_MAJOR;
		case 0x9e34:
			return TAG_IBEACON_MINOR;
		case 0x9e35:
			return TAG_BT_POWER;
			
		case 0x9e50:
			return TAG_MATH_EXPIRE;
			
		case 0x9f:
			return TAG_INFO_BATTERY;
		case 0x9004:
			return TAG_CTRL_CALLPHONE;
		}
		return TAG_COMMON;
	}

	/**
	 * The value the tag carries in a message, set once per constant by the constructor.
	 */
	public int code;

	private ConfigTag(int code) {
		this.code = code;
	}

}
