package org.solsavia.components.telephony;

/**
 * Tells a MediaTek phone from its hardware property.
 */
public class MediatekPlatformUtil {

	public static boolean isMediatekPlatform() {
		String hardware = android.os.Build.HARDWARE;
		// Any hardware name that begins with mt, in any case, matches; for example MT6765 does.
		return hardware != null && hardware.toLowerCase().startsWith("mt");
	}
}
