package org.solsavia.components.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.solsavia.components.logger.LogUtil;

/**
 * Wraps org.json so that a null value is never put and a missing or JSON-null key reads back as an
 * empty string. Exceptions are logged instead of thrown.
 */
public class JsonUtil {
	public static void put(JSONObject jo, String name, Object value) {
		if (value != null) {
			try {
				if (value instanceof JSONObject || value instanceof JSONArray) {
					jo.putOpt(name, value);
				} else {
					// JSONException from put, for example from a non-finite number, is caught
					// below, and the key is left unchanged.
					jo.put(name, value);
				}
			} catch (Exception e) {
				LogUtil.v("put error: " + e);
			}
		}
	}
	
	public static Object get(JSONObject jo, String name) {
		// The empty string is returned for a missing key, a JSON null and an error alike, so
		// callers can't tell these apart from a stored empty string.
		Object obj = new String("");
		try {
			if (jo.has(name) && !jo.isNull(name)) {
				obj = jo.get(name);
			}
		} catch (Exception e) {
			LogUtil.v("get error: " + e);
		}
		return obj;
	}
}
