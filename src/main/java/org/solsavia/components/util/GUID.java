/*
 * Builds a device identifier from the Android ID, IMEI, IMSI and ICCID, and caches it in a static
 * field. The value is also stored through UidXmlParser. The first stored value is created without
 * calling the listener. A later value that differs overwrites the stored one, and only then is the
 * listener told.
 */
package org.solsavia.components.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.solsavia.components.telephony.TelephonyInfo;
import org.solsavia.components.telephony.TelephonyUtilityImpl;
import org.solsavia.components.xml.UidXmlParser;

public class GUID {
	private static String sUuid = null;
	private static UidXmlParser uidXmlParser = null;

	private synchronized static String generateUID(Context context, UidChangedListener listener) {
		TelephonyInfo ti = TelephonyUtilityImpl.getInstance(context).getTelephonyInfo();
		String imei = ti.getImei();
		String iccId = ti.getIccId();
		String imsi = ti.getImsi();
		String androidId = new AndroidID(context).getAndroidID();

		// Blank values are treated the same as missing values, so hashCode below never sees null.
		if (TextUtils.isEmpty(imei)) {
			imei = "";
		}
		if (TextUtils.isEmpty(imsi)) {
			imsi = "";
		}
		if (TextUtils.isEmpty(iccId)) {
			iccId = "";
		}
		if (TextUtils.isEmpty(androidId)) {
			androidId = "";
		}

		// The high 64 bits come from the Android ID hash widened with sign extension. The low 64
		// bits OR together the IMEI hash shifted by 32, the IMSI hash shifted by 16 and the raw
		// ICCID hash. The shifted ranges overlap. A negative ICCID hash is sign-extended and fills
		// the upper 32 bits.
		UUID uuid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | ((long) imsi.hashCode() << 16) | iccId.hashCode());
		sUuid = uuid.toString();
		if (uidXmlParser == null) {
			uidXmlParser = new UidXmlParser(context);
		}
		String oldUid = uidXmlParser.getUid();
		if (TextUtils.isEmpty(oldUid)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(UidXmlParser.TAG_UID, sUuid);
			uidXmlParser.createXml(map);
		} else if (!oldUid.equals(sUuid)) {
			uidXmlParser.setUid(sUuid);
			if (listener != null) {
				listener.onChanged(sUuid);
			}
		}

		return sUuid;
	}

	public static String getUid(Context context) {
		return getUid(context, null);
	}

	/**
	 * The listener only matters on the first call in a process, because later calls return the
	 * cached value without generating it again.
	 */
	public static String getUid(Context context, UidChangedListener listener) {
		if (sUuid == null) {
			synchronized (GUID.class) {
				if (sUuid == null) {
					sUuid = generateUID(context, listener);
				}
			}
		}

		if (sUuid == null) {
			throw new IllegalStateException("Object Uuid is null");
		}
		return sUuid;
	}

	public interface UidChangedListener {
		void onChanged(String uid);
	}
}
