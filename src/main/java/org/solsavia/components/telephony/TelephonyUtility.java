/*
 * Shared base for telephony helpers that hold a TelephonyInfo, plus a static debug aid that logs a
 * class's public methods when an XML config turns it on. The config parser is loaded lazily, first
 * from the app's assets file and otherwise from the parser's default file. It is cached in a
 * static field, and logging runs under a shared lock.
 */
package org.solsavia.components.telephony;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.xml.ConfigXmlParser;

public abstract class TelephonyUtility {
	/**
	 * Empty array used only as the monitor for printTelephonyManagerMethodNames.
	 */
	private static final Object[] sLock = new Object[0];
	/**
	 * Cached parser. It stays null when no config was found, so isPrint retries the load on each
	 * call.
	 */
	private static ConfigXmlParser sParser;
	TelephonyInfo mTelephonyInfo;

	public abstract void registerListener(int events);

	public abstract void unregisterListener();

	public TelephonyInfo getTelephonyInfo() {
		return mTelephonyInfo;
	}

	public String dump() {
		return mTelephonyInfo.dump();
	}

	private static boolean isPrint(Context context) {
		boolean flag = false;

		if (sParser == null) {
			sParser = getConfigXmlParser(context);
		}

		try {
			// Any exception from reading the flag counts as printing off.
			if (sParser != null && sParser.isPrintTmMethodNames()) {
				flag = true;
			}
		} catch (Exception e) {
			// ignored
		}

		return flag;
	}

	private static ConfigXmlParser getConfigXmlParser(Context context) {
		if (sParser == null) {
			// 1. Configuration from the app's assets directory
			InputStream is = null;
			try {
				is = context.getResources().getAssets().open(ConfigXmlParser.FILENAME);
				sParser = new ConfigXmlParser(context, is);
			} catch (Exception e) {
				// ignored
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					// ignored
				}
			}

			// 2. Fall back to the parser's default configuration file
			if (is == null) {
				try {
					sParser = new ConfigXmlParser(context);
					File f = sParser.getXmlFile();
					// A parser without an XML file is discarded, so isPrint reports false.
					if (f == null) {
						sParser = null;
					}
				} catch (Exception e) {
					// ignored
				}
			}
		}

		return sParser;
	}

	/**
	 * Print all public methods of the given class when enabled by the test configuration
	 */
	public static void printTelephonyManagerMethodNames(Context context, Class<?> clazz) {
		// Serialises parser loading and the method listing across threads, so the begin and end
		// log lines of one class stay together.
		synchronized (sLock) {
			if (isPrint(context)) {
				// print public methods
				Method[] methods = clazz.getMethods();
				LogUtil.d("begin print <%s> methods --------------------------------------------", clazz.getName());
				for (int idx = 0; idx < methods.length; idx++) {
					LogUtil.d(methods[idx] + " declared by " + methods[idx].getDeclaringClass());
				}
				LogUtil.d("end print telephony methods ----------------------------------------------");
			}
		}
	}
}
