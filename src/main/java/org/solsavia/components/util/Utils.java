/*
 * Static helpers used across the app. They look up a contact name by phone number and find the
 * current process name. They compare dotted version strings and convert between Map, Bundle and
 * JSONObject. They also group a string with spaces, look up resource ids, show toasts on the main
 * thread and call a method by reflection. Most of them catch their own exceptions and return a
 * default or partly filled result instead of throwing.
 */
package org.solsavia.components.util;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;
import org.solsavia.components.logger.LogUtil;

public class Utils {
	
	/** 根据@phone取到名字 */
	public static String getContactNameByPhoneNumber(Context context, String incomingNumber) {
		// Returned when no row matches or the query fails.
		String name = "Unknown";
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID, 
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER 
		};
		 
		Cursor cursor = null;
		try {
		    // Matches the NUMBER column exactly through a bound argument, so the same number
		    // written in another format finds no row.
		    cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		    		projection,
		    		ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
		    		new String[] { incomingNumber }, 
		    		null);  
		    if (cursor != null && cursor.getCount() > 0) {
		        if (cursor.moveToFirst()) {
		             // Index 1 is DISPLAY_NAME, following the order of the projection array.
		             name = cursor.getString(1); //取得联系人名字  
		        }
		    }
		} catch (Exception e) {
			
		} finally {
			try {
				// Close sits in its own try, so a null cursor from a failed query doesn't throw
				// out of the method.
				cursor.close();
			} catch (Exception me) {
				
			}
		}
		 
		return name;
	}
	
	/** 获取当前正在运行的进程名称. **/
	public static String getCurProcessName(Context context) {
	    int pid = android.os.Process.myPid();  
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    // Finds this process by matching its pid. The result is null if the pid isn't listed.
	    for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {  
	        if (appProcess.pid == pid) {  
	            return appProcess.processName;  
	        }  
	    }  
	    return null;  
	}
	
	/** 对比两个版本号的大小 */
	public static int versionCompare(String newVersion, String oldVersion) {
		if (TextUtils.isEmpty(newVersion)) {
			throw new IllegalArgumentException("newVersion is null.");
		}
		if (TextUtils.isEmpty(oldVersion)) {
			throw new IllegalArgumentException("oldVersion is null.");
		}
		
		// StringTokenizer skips empty pieces, so "1..2" gives two segments, "1" and "2".
		StringTokenizer newToken = new StringTokenizer(newVersion, ".");
		String[] newStr = new String[newToken.countTokens()];
		int newIndex = 0;
		while (newToken.hasMoreTokens()) {
			newStr[newIndex++] = newToken.nextToken();
		}
		
		StringTokenizer oldToken = new StringTokenizer(oldVersion, ".");
		String[] oldStr = new String[oldToken.countTokens()];
		int oldIndex = 0;
		while(oldToken.hasMoreTokens()) {
			oldStr[oldIndex++] = oldToken.nextToken();
		}
		
		// Segments are compared up to the longer version, so "1.2.5" against "1.2" returns 1 and
		// "1.2.0" against "1.2" returns 0. Each segment compares as a number, so "1.10" against
		// "1.9" returns 1.
		int loop = newStr.length >= oldStr.length ? newStr.length : oldStr.length;
		for (int i = 0; i < loop; i++) {
			int newNum = 0, oldNum = 0;
			try {
				// A missing segment, or one that is not an integer, counts as 0.
				newNum = Integer.valueOf(newStr[i]);
			} catch (Exception e) {}
			try {
				oldNum = Integer.valueOf(oldStr[i]);
			} catch (Exception e) {}
			// The first segment that differs decides the result, and later segments are not read.
			if (newNum > oldNum) {
				return 1;
			} else if (newNum < oldNum) {
				return -1;
			}
		}
		return 0;
	}
	
	/**
	 * Convert Map to json object.
	 * @param values
	 * @return json object
	 */
	public static JSONObject convertMapToJson(Map<String, Object> values) {
		JSONObject jo = new JSONObject();
		try {
			Set<String> set = values.keySet();
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				String key = it.next();
				Object value = values.get(key);
				// An exception from any entry ends the loop, and the object keeps the entries
				// already put. A null map gives an empty object.
				JsonUtil.put(jo, key, value);
			}
		} catch (Exception e) {
		}
		return jo;
	}
	
	/**
	 * Convert bundle to json object.
	 * @param bundle
	 * @return json object
	 */
	public static JSONObject convertBundleToJson(Bundle bundle) {
		JSONObject jo = new JSONObject();
		try {
			// Works like convertMapToJson, and a null bundle gives an empty object.
			Set<String> set = bundle.keySet();
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				String key = it.next();
				Object value = bundle.get(key);
				JsonUtil.put(jo, key, value);
			}
		} catch (Exception e) {
		}
		return jo;
	}
	
	/**
	 * Convert map to Bundle.
	 * @param map - must be one of these classes:String, Integer, Float, Double, Boolean,
	 * byte[] Parcelable.
	 * @return Bundle
	 */
	public static Bundle convertMapToBundle(Map<String, Object> map) {
		Bundle bundle = new Bundle();
		try {
			Set<String> set = map.keySet();
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				String key = it.next();
				Object value = map.get(key);
				if (value instanceof String) {
					bundle.putString(key, (String)value);
				} else if (value instanceof Integer) {
					bundle.putInt(key, (Integer)value);
				} else if (value instanceof Float) {
					bundle.putFloat(key, (Float)value);
				} else if (value instanceof Double) {
					bundle.putDouble(key, (Double)value);
				} else if (value instanceof Boolean) {
					bundle.putBoolean(key, (Boolean)value);
				} else if (value instanceof byte[]) {
					bundle.putByteArray(key, (byte[])value);
				} else if (value instanceof Parcelable) {
					bundle.putParcelable(key, (Parcelable)value);
				} else {
					// The exception is caught below, so the bundle is returned with only the
					// entries handled before this key, in the map's iteration order. A null value
					// or an unlisted type such as Long lands here.
					throw new IllegalArgumentException("Illegal argument: " + key + " " + value);
				}
			}
		} catch (Exception e) {
		}
		return bundle;
	}
	
	/**
	 * Convert json object to map.
	 * @param values json object
	 * @return map
	 */
	public static Map<String, Object> convertJsonToMap(JSONObject values) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		try {
			Iterator<String> it = values.keys();
			while (it.hasNext()) {
				String key = it.next();
				Object o = null;
				try {
					// A key whose get fails is still added, mapped to null.
					o = values.get(key);
				} catch (JSONException e) {
					o = null;
				}
				
				map.put(key, o);
			}
		} catch (Exception e) {
		}
		return map;
	}
	
	/** 将字符串每隔space个字符插入一个空格 */
	public static String spaceString(String source, int space) {
		StringBuilder sb = new StringBuilder();
		int length = source.length();
		// Full groups are appended until at most two groups' worth remains. That tail is then
		// written as one group, a space and the rest, with no space after it. With space 3,
		// "abcdefgh" gives "abc def gh" and "abcdef" gives "abc def". An empty source gives "".
		for (int i = 0; i < length; i += space) {
			if (length - i <= space * 2) {
				// A source shorter than space is one group.
				sb.append(source.substring(i, Math.min(i + space, length))).append(" ");
				sb.append(source.substring(Math.min(i + space, length)));
				break;
			}
			sb.append(source.substring(i, i + space)).append(" ");
		}
		
		return sb.toString();
	}
	
	/** 根据资源名字和类型获取资源id **/
	public static int getResId(Context context, String name, String defType) {
		// Searches only this app's package. getIdentifier returns 0 when no resource has that name
		// and type.
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
	
	/** 显示一个提示信息 **/
	public static void showTips(final Context context, final String msg, final boolean showLong) {
		// The toast is shown on the main thread, whichever thread asks for it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Runs later on the main thread, so the toast may appear after showTips has
				// returned.
				Toast.makeText(context, msg, showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 调用对象中的某个方法.
	 * @param obj 调用方法的对象
	 * @param callback 回调对象
	 * @param methodName 反射调用的内部方法名
	 * @param params 参数
	 */
	public static Object invokeCustomMethod(Object obj, Object callback, String methodName, Object... params) {
		LogUtil.d("invokeCustomMethod(): obj=" + obj + ", callback=" + callback + ", methodName=" + methodName + ", params=" + params);
		Object result = null;
		try {
			Class<?> objClass = obj.getClass();
			Class[] parameter;
			Method method;
			List<Class<?>> clazzList = new ArrayList<Class<?>>();
			// Boxed Integer, Double, Float, Long and Boolean are matched as primitives, so the
			// target must declare int, double and so on. Any other argument is matched by its
			// exact runtime class, so a method that declares a supertype or interface isn't found.
			for (Object o : params) {
				if (o instanceof Integer) {
					clazzList.add(int.class);
				} else if (o instanceof String) {
					clazzList.add(String.class);
				} else if (o instanceof Double) {
					clazzList.add(double.class);
				} else if (o instanceof Float) {
					clazzList.add(float.class);
				} else if (o instanceof Long) {
					clazzList.add(long.class);
				} else if (o instanceof Boolean) {
					clazzList.add(boolean.class);
				} else {
					clazzList.add(o.getClass());
				}
			}
			parameter = new Class[clazzList.size()];
			// getMethod finds only public methods, including inherited ones.
			method = objClass.getMethod(methodName, clazzList.toArray(parameter));
			result = method.invoke(obj, params);
		} catch(Exception e) {
			LogUtil.e("invokeCustomMethod error: " + e.toString());
		}
		
		// Null both when the call fails and when the method returns nothing, so callers can't tell
		// these apart.
		return result;
	}
}
