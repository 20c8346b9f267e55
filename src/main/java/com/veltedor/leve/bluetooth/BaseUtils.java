/*
 * Static helpers that format a date, turn a hex string into bytes, read the platform SDK level,
 * and encode text as concatenated four-digit hex UTF-16 code units.
 */
package com.veltedor.leve.bluetooth;

import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseUtils {

	public static String DateTime2String(final Date date) {
		final SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final String dateString = formater.format(date);
		return dateString;
	}

	public static byte[] HexString2Bytes(final String src) {
		Log.i("xju", src);
		// Each output byte takes two input characters, so an odd trailing character is dropped:
		// "0A1" gives one byte, 0x0A.
		final byte[] ret = new byte[src.length() / 2];
		final byte[] tmp = src.getBytes();
		for (int i = 0; i < src.length() / 2; i++)
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		return ret;
	}

	/**
	 * The SDK level of the platform, e.g. 28 on Android 9.
	 */
	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String toUnicode(final String string) {
		final String[] as = new String[string.length()];
		String s1 = "";
		for (int i = 0; i < string.length(); i++) {
			// Every code is padded to four digits, "A" gives "0041".
			as[i] = Integer.toHexString(string.charAt(i) & 0xffff);
			while (as[i].length() < 4)
				as[i] = "0" + as[i];
			Log.i("xju", as[i] + "------as[i]");
			s1 += as[i];
		}
		return s1;
	}

	public static byte uniteBytes(final byte src0, final byte src1) {
		// Each character must be a single hex digit, parsed to 0 to 15; any other character makes
		// Byte.decode throw NumberFormatException.
		byte b0 = Byte.decode("0x" + new String(new byte[] { src0 })).byteValue();
		b0 = (byte) (b0 << 4);
		final byte b1 = Byte.decode("0x" + new String(new byte[] { src1 })).byteValue();
		// The high digit is shifted into the upper nibble, so the XOR just joins the nibbles: '4'
		// and '1' give 0x40 ^ 0x01 = 0x41.
		final byte ret = (byte) (b0 ^ b1);
		return ret;
	}
}
