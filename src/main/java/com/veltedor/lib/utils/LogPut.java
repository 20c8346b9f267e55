package com.veltedor.lib.utils;

import android.util.Log;

/**
 * Log output of the band library.
 */
public class LogPut {

	/**
	 * Every message goes out at info level under the tag xrz, so filtering on that tag shows them
	 * all.
	 */
	public static void xrzPrint(String msg) {
		Log.i("xrz", msg);
	}
}
