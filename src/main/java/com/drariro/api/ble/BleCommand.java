/*
 * Builds the byte frames sent to the band and checks frames it sends back. The query, control and
 * time-sync frames start with A7 B8, carry a four-byte big-endian length equal to the whole frame
 * size, and end with two CRC bytes written by Crc16.addCrc16, whose second argument is always the
 * frame length minus those two bytes. The switch frame is a fixed seven-byte F5 5F frame with no
 * CRC. toHex turns raw bytes into text for replies and records.
 */
package com.drariro.api.ble;

import java.util.Calendar;

class BleCommand {

	protected BleCommand(SportChannel controller) {
	}

	public static String toHex(byte[] bytes) {
		return toHex(bytes, 0, bytes.length);
	}

	/**
	 * Each byte becomes two uppercase hex digits, so the bytes 0x0A and 0xFF give "0AFF"; an empty
	 * range gives an empty string.
	 */
	protected static String toHex(byte[] bytes, int i, int length) {
		String content = new String();

		int index = i;
		int end = index + length;

		while (index < end) {
			byte b = bytes[index];
			String value = Integer.toHexString(0xFF & b);
			if (value.length() == 1) {
				value = "0" + value;
			}
			content += value.toUpperCase();
			index++;
		}
		if (content.length() == 1) {
			content = "0" + content;
		}
		return content;
	}

	/**
	 * Walks past leading length-prefixed blocks, where a block's first byte is its length minus
	 * one, and stops at the first position whose next byte is 0xFF. The frame is accepted only
	 * when at least 9 bytes remain from there and the bytes at offsets 2 and 3 read A7 B8 or 88
	 * 88. For 01 00 00 FF A7 B8 followed by 5 more bytes, index 0 gives size 2, index 2 stops on
	 * the FF, and bytes 4 and 5 match. Any exception during the checks gives false.
	 */
	public static boolean isValidFrame(byte[] bytes) {

		try {
			if (bytes == null || bytes.length <= 0)
				return false;

			int index = 0;
			while (true) {
				if (bytes.length > index) {

					if ((bytes[index + 1] & 0xFF) != 0xFF) {
						int size = (bytes[index] & 0xFF) + 1;
						if (size == 0)
							break;
						index = index + size;
					} else {
						break;
					}
				} else {
					break;
				}
			}

			// Requires bytes.length - index to be at least 9.
			if (bytes.length > index + 9 - 1) {
				if ((bytes[index + 2] & 0xFF) == 0xA7
						&& (bytes[index + 3] & 0xFF) == 0xB8)
					return true;
				if ((bytes[index + 2] & 0xFF) == 0x88
						&& (bytes[index + 3] & 0xFF) == 0x88)
					return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	protected static byte[] buildQueryPacket(byte commandLabel) {
		byte[] data = { (byte) 0xA7, (byte) 0xB8, 0, 1,
				0, 0, 0, 12,// length
				8,
				0,
				0, 0// Crc
		};
		Crc16.addCrc16(data, 10);
		return data;
	}

	protected static byte[] buildControlPacket(byte commandLabel, byte value) {
		byte[] data = { (byte) 0xA7, (byte) 0xB8, 0, 1,
				0, 0, 0, 13,// length
				8,
				4,
				value,
				0, 0// Crc
		};
		// The value byte sits at offset 10, so the CRC covers 11 bytes and fills offsets 11 and
		// 12.
		Crc16.addCrc16(data, 10 + 1);
		return data;
	}

	/**
	 * The year is split into high and low bytes, and the month gets 1 added because Calendar
	 * months start at 0. The serial and status numbers are written big-endian, four bytes each.
	 */
	protected static byte[] buildTimeSyncPacket(int serial_no, int status_code) {
		Calendar calendar = Calendar.getInstance();
		byte[] data = {
				// head
				(byte) 0xA7, (byte) 0xB8, 0, 1,
				0, 0, 0, (byte) 30,// length
				4,
				0,

				(byte) ((calendar.get(Calendar.YEAR) & 0xff00) >> 8), // yr
				(byte) ((calendar.get(Calendar.YEAR) & 0x00ff)), // yr
				(byte) (calendar.get(Calendar.MONTH) + 1), // mo
				(byte) (calendar.get(Calendar.DAY_OF_MONTH)), // day
				(byte) (calendar.get(Calendar.HOUR_OF_DAY)), // hr
				(byte) (calendar.get(Calendar.MINUTE)), // min
				0,
				(byte) (calendar.get(Calendar.SECOND)), // sec

				(byte) 0x9e,
				34,
				(byte) (serial_no >>> 24), // serialNo
				(byte) (serial_no >> 16), // serialNo
				(byte) (serial_no >> 8), // serialNo
				(byte) (serial_no), // serialNo
				(byte) (status_code >>> 24), // statCode
				(byte) (status_code >> 16), // statCode
				(byte) (status_code >> 8), // statCode
				(byte) (status_code), // statCode

				0, 0//Crc
		};
		Crc16.addCrc16(data, 28);
		return data;
	}

	/**
	 * The fifth byte is 01 for on and 00 for off.
	 */
	protected static byte[] buildSwitchPacket(boolean value) {
		byte[] data = { (byte) 0xF5, (byte) 0x5F, (byte) 0x02, (byte) 0xA0,// Head
				(byte) (value ? 0x01 : 0x00),// OFF：00 ON：01
				(byte) 0xF6,
				(byte) 0x6F, };
		return data;
	}
}
