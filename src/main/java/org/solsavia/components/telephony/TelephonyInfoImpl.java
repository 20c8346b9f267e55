/*
 * Answers single- and dual-SIM telephony queries on top of the inherited telephony manager `tm`,
 * reaching vendor per-slot methods by reflection. The queries cover device ID, subscriber ID,
 * operator, SIM state, phone type, serial number, roaming, country, cell location and line number.
 * Each public getter asks slot 0 and then slot 1 only when both slots report a device ID, then
 * falls back to the plain manager call, and for some values to a system property. Every per-slot
 * read goes through getContentBySlot, which picks a chain of reflective lookups by the platform
 * test. The vendor classes are probed once in the constructor, and the two listen methods use the
 * same try-in-turn pattern to register a PhoneStateListener.
 */
package org.solsavia.components.telephony;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

import org.solsavia.components.logger.LogUtil;

/**
 * dual-card information of telephony manager
 */
public class TelephonyInfoImpl extends TelephonyInfo {
	/**
	 * Single instance, published through double-checked locking in getInstance; volatile, so
	 * another thread never sees a partly built object.
	 */
	private static volatile TelephonyInfoImpl sInstance;

	/**
	 * Context from the first getInstance call; getContentBySlot uses it to fetch the "phone_msim"
	 * service.
	 */
	private Context mContext;
	/**
	 * Vendor extension class, or null when Class.forName failed in the constructor; a non-null
	 * value alone makes isMediatekPlatform true.
	 */
	private Class<?> mTelephonyManagerEx;
	/**
	 * Multi-SIM manager class, or null when it was not found; its methods are invoked on the
	 * "phone_msim" system service.
	 */
	private Class<?> mMSimTelephonyManager;
	/**
	 * Appended to a method name for the second lookup in getContentBySlot and listen_mediatek,
	 * unless the name already contains it.
	 */
	private final static String MTK_SUFFIX = "Gemini";

	/**
	 * Singleton accessor
	 */
	public static TelephonyInfoImpl getInstance(Context context) {
		// Double-checked locking on a volatile field. The first Context passed in is kept for the
		// life of the singleton.
		if (sInstance == null) {
			synchronized (TelephonyInfoImpl.class) {
				if (sInstance == null) {
					sInstance = new TelephonyInfoImpl(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Private constructor to prevent outside instantiation
	 */
	private TelephonyInfoImpl(Context context) {
		mContext = context;
		// `tm` is inherited; every later fallback either checks it for null or calls it directly.
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Logs the public methods of each class found, but only when the XML test configuration
		// read by TelephonyUtility turns printing on.
		TelephonyUtility.printTelephonyManagerMethodNames(context, tm.getClass());

		try {
			// A missing class leaves the field null; later reflective calls on the null field
			// throw, and the catch blocks there skip that stage.
			mTelephonyManagerEx = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
			TelephonyUtility.printTelephonyManagerMethodNames(context, mTelephonyManagerEx);
		} catch (ClassNotFoundException e) {
			LogUtil.w("Class TelephonyManagerEx not found");
		}

		try {
			mMSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
			TelephonyUtility.printTelephonyManagerMethodNames(context, mMSimTelephonyManager);
		} catch (ClassNotFoundException e) {
			LogUtil.w("Class MSimTelephonyManager not found");
		}
	}
	
	@Override
	public String dump() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		// isQualcommPlatform is false whenever isMediatekPlatform is true, so at most one platform
		// line is printed, and none when `tm` is null and the vendor checks fail.
		if (isQualcommPlatform()) {
			builder.append("\n    - The platform is Qualcomm");
		} else if (isMediatekPlatform()) {
			builder.append("\n    - The platform is Mediatek");
		}

		builder.append("\n    - DualSim: " + isDualSim());
		// The dual-SIM branch prints raw per-slot values; isDualSim and isSimReady each redo their
		// reflective reads on every call.
		if (isDualSim()) {
			builder.append("\n    - Imei0: " + getImei(0));
			builder.append("\n    - Imei1: " + getImei(1));
			builder.append("\n    - SimReady0: " + isSimReady(0));
			builder.append("\n    - SimReady1: " + isSimReady(1));
			builder.append("\n    - Mccmnc0: " + (isSimReady(0) ? getSimOperator(0) : "N/A"));
			builder.append("\n    - Mccmnc1: " + (isSimReady(1) ? getSimOperator(1) : "N/A"));
			builder.append("\n    - IccId0: " + (isSimReady(0) ? getIccId(0) : "N/A"));
			builder.append("\n    - IccId1: " + (isSimReady(1) ? getIccId(1) : "N/A"));
			builder.append("\n    - Imsi0: " + (isSimReady(0) ? getImsi(0) : "N/A"));
			builder.append("\n    - Imsi1: " + (isSimReady(1) ? getImsi(1) : "N/A"));
			builder.append("\n    - CountryCode0: " + (isSimReady(0) ? getCountryCode(0) : "N/A"));
			builder.append("\n    - CountryCode1: " + (isSimReady(1) ? getCountryCode(1) : "N/A"));
			builder.append("\n    - PhoneType0: " + (isSimReady(0) ? getPhoneType(0) : "N/A"));
			builder.append("\n    - PhoneType1: " + (isSimReady(1) ? getPhoneType(1) : "N/A"));
			builder.append("\n    - Number0: " + (isSimReady(0) ? getPhoneNumber(0) : "N/A"));
			builder.append("\n    - Number1: " + (isSimReady(1) ? getPhoneNumber(1) : "N/A"));
			
		} else {
			// The single-SIM branch uses the public getters, so each value printed has already
			// been through that getter's fallbacks.
			builder.append("\n    - Imei: " + getImei());
			builder.append("\n    - SimReady: " + isSimReady());
			builder.append("\n    - Mccmnc: " + getSimOperator());
			builder.append("\n    - IccId: " + getIccId());
			builder.append("\n    - Imsi: " + getImsi());
			builder.append("\n    - CountryCode: " + getCountryCode());
			builder.append("\n    - PhoneType: " + getPhoneType());
			builder.append("\n    - Number: " + getPhoneNumber());
		}
		builder.append("\n}");
		return builder.toString();
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#isMediatekPlatform()
	 */
	public boolean isMediatekPlatform() {
		// True when the vendor extension class was found. Otherwise it is true when the base
		// manager declares getDeviceIdGemini(int) or the hardware check says so.
		boolean result = false;
		if (mTelephonyManagerEx != null) {
			result = true;
		} else {
			// Check the method: getDeviceIdGemini()
			try {
				// getDeclaredMethod throws NoSuchMethodException instead of returning null, so
				// reaching the next line means the method was found.
				Method m = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
				if (m != null || MediatekPlatformUtil.isMediatekPlatform()) {
					result = true;
				}
			} catch (Exception e) {
				// Without the method, the hardware still tells a Mediatek phone.
				result = MediatekPlatformUtil.isMediatekPlatform();
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#isQualcommPlatform()
	 */
	public boolean isQualcommPlatform() {
		boolean result = false;
		// Anything that is not Mediatek and has a telephony manager is treated as Qualcomm
		if (!isMediatekPlatform() && (mMSimTelephonyManager != null || tm != null)) {
			result = true;
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#isDualSim()
	 */
	public boolean isDualSim() {
		// Dual-SIM means both slots return a non-empty device ID through getContentBySlot; a
		// failed read gives null and so false. Every public getter calls this first, repeating
		// those reflective lookups.
		return !TextUtils.isEmpty(getImei(0)) && !TextUtils.isEmpty(getImei(1));
	}
	
	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#getImei()
	 */
	public String getImei() {
		// Lookup order: slot 0 if its SIM is ready, then slot 1, then tm.getDeviceId(), then the
		// "gsm.imei" system property. An empty string counts as missing at each step. Example: on
		// a dual-SIM device with slot 0 not ready and slot 1 ready, slot 1's ID is returned.
		String imei = null;
		if (isDualSim()) {
			if (isSimReady(0)) {
				imei = getImei(0);
			}

			if (TextUtils.isEmpty(imei) && isSimReady(1)) {
				imei = getImei(1);
			}
		}

		if (TextUtils.isEmpty(imei) && tm != null) {
			try {
				imei = tm.getDeviceId();
			} catch (Exception e) {
				// ignored
			}
		}

		if (TextUtils.isEmpty(imei)) {
			imei = SystemProperties.get("gsm.imei");
		}

		return imei;
	}

	/**
	 * Package-private per-slot read. Any exception, including a ClassCastException from a
	 * non-String result, gives null.
	 */
	String getImei(int slot) {
		String result = null;
		try {
			result = (String) getContentBySlot("getDeviceId", slot);
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#getImsi()
	 */
	public String getImsi() {
		// Same order as getImei, ending with tm.getSubscriberId() and then the "gsm.sim.imsi"
		// system property.
		String imsi = null;
		if (isDualSim()) {
			if (isSimReady(0)) {
				imsi = getImsi(0);
			}

			if (TextUtils.isEmpty(imsi) && isSimReady(1)) {
				imsi = getImsi(1);
			}
		}

		if (TextUtils.isEmpty(imsi) && tm != null) {
			try {
				imsi = tm.getSubscriberId();
			} catch (Exception e) {
				// ignored
			}
		}

		if (TextUtils.isEmpty(imsi)) {
			imsi = SystemProperties.get("gsm.sim.imsi");
		}

		return imsi;
	}

	String getImsi(int slot) {
		String result = null;
		try {
			// The reflective call is made with the per-slot name getSubscriberId; a failure gives
			// null.
			result = (String) getContentBySlot("getSubscriberId", slot);
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#getSimOperator()
	 */
	public String getSimOperator() {
		// Slot 0, then slot 1, then tm.getSimOperator(); when all of these are empty, the operator
		// code is cut from the subscriber ID.
		String mccmnc = null;
		if (isDualSim()) {
			if (isSimReady(0)) {
				mccmnc = getSimOperator(0);
			}

			if (TextUtils.isEmpty(mccmnc) && isSimReady(1)) {
				mccmnc = getSimOperator(1);
			}
		}

		if (TextUtils.isEmpty(mccmnc) && tm != null) {
			try {
				mccmnc = tm.getSimOperator();
			} catch (Exception e) {
				// ignored
			}
		}

		if (TextUtils.isEmpty(mccmnc)) {
			try {
				// Takes the first five characters. Example: "123456789012345" gives "12345". A
				// null or shorter getImsi() result throws inside the try, leaving mccmnc as it
				// was.
				mccmnc = getImsi().substring(0, 5);
			} catch (Exception e) {
				// ignored
			}
		}

		return mccmnc;
	}

	String getSimOperator(int slot) {
		String result = null;
		try {
			result = (String) getContentBySlot("getSimOperator", slot);
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#isSimReady()
	 */
	public boolean isSimReady() {
		// Returns true when the device is dual-SIM and either slot reports SIM_STATE_READY, or
		// otherwise when tm.getSimState() does; `ready` only mirrors isSimReady.
		boolean ready = true;
		// On a dual-SIM device, ready when either of the cards is ready
		boolean isSimReady = false;
		if (isDualSim() && (isSimReady(0) || isSimReady(1))) {
			isSimReady = true;
		}

		// Otherwise fall back to the default sim state
		try {
			if (!isSimReady && tm != null && (tm.getSimState() == TelephonyManager.SIM_STATE_READY)) {
				isSimReady = true;
			}
		} catch (Exception e) {
			// ignored
		}
		
		ready = isSimReady ? true : false;

		return ready;
	}

	boolean isSimReady(int slot) {
		// getSimStateBySlot gives -1 on any failure, and -1 never equals SIM_STATE_READY, so a
		// failed read counts as not ready.
		return getSimStateBySlot("getSimState", slot) == TelephonyManager.SIM_STATE_READY;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#getPhoneType()
	 */
	public int getPhoneType() {
		// -1 means unknown: slot 0, then slot 1, then tm.getPhoneType() are tried while the type
		// stays -1.
		int type = -1;
		if (isDualSim()) {
			if (isSimReady(0)) {
				type = getPhoneType(0);
			}

			if (type == -1 && isSimReady(1)) {
				type = getPhoneType(1);
			}
		}

		if (type == -1 && tm != null) {
			try {
				type = tm.getPhoneType();
			} catch (Exception e) {
				// ignored
			}
		}

		return type;
	}

	int getPhoneType(int slot) {
		int result = -1;
		try {
			// The cast unboxes the result, so a null result throws NullPointerException; the catch
			// leaves the slot at -1.
			result = (Integer) getContentBySlot("getPhoneType", slot);
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#getIccId()
	 */
	public String getIccId() {
		// Same slot order, then tm.getSimSerialNumber(). No system-property step follows, so null
		// or empty can be returned.
		String iccId = null;
		if (isDualSim()) {
			if (isSimReady(0)) {
				iccId = getIccId(0);
			}

			if (TextUtils.isEmpty(iccId) && isSimReady(1)) {
				iccId = getIccId(1);
			}
		}

		if (TextUtils.isEmpty(iccId) && tm != null) {
			try {
				iccId = tm.getSimSerialNumber();
			} catch (Exception e) {
				// ignored
			}
		}

		return iccId;
	}

	String getIccId(int slot) {
		String result = null;
		try {
			result = (String) getContentBySlot("getSimSerialNumber", slot);
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#getRoam()
	 */
	public int getRoam() {
		// Returns 1 when a ready slot, or else tm.isNetworkRoaming(), reports roaming. It returns
		// 0 otherwise, including when every check throws.
		int roam = 0;
		if (isDualSim()) {
			if (isSimReady(0) && getRoam(0)) {
				roam = 1;
			}

			if (roam == 0 && isSimReady(1) && getRoam(1)) {
				roam = 1;
			}
		}

		if (roam == 0 && tm != null) {
			try {
				if (tm.isNetworkRoaming()) {
					roam = 1;
				}
			} catch (Exception e) {
				// ignored
			}
		}

		return roam;
	}

	boolean getRoam(int slot) {
		boolean result = false;
		try {
			// A null result fails the Boolean unboxing and is caught, so a failed read reports not
			// roaming.
			result = (Boolean) getContentBySlot("isNetworkRoaming", slot);
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#getCountryCode()
	 */
	public String getCountryCode() {
		// Same slot order, then tm.getSimCountryIso(); an empty string moves on to the next
		// source.
		String countryCode = null;
		if (isDualSim()) {
			if (isSimReady(0)) {
				countryCode = getCountryCode(0);
			}

			if (TextUtils.isEmpty(countryCode) && isSimReady(1)) {
				countryCode = getCountryCode(1);
			}
		}

		if (TextUtils.isEmpty(countryCode) && tm != null) {
			try {
				countryCode = tm.getSimCountryIso();
			} catch (Exception e) {
				// ignored
			}
		}

		return countryCode;
	}

	String getCountryCode(int slot) {
		String result = null;
		try {
			result = (String) getContentBySlot("getSimCountryIso", slot);
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#getCellLocation()
	 */
	public CellLocation getCellLocation() {
		// Here a null location, not an empty string, moves on to the next source: slot 0, slot 1,
		// then tm.getCellLocation().
		CellLocation cl = null;
		if (isDualSim()) {
			if (isSimReady(0)) {
				cl = getCellLocation(0);
			}

			if (cl == null && isSimReady(1)) {
				cl = getCellLocation(1);
			}
		}

		if (cl == null && tm != null) {
			try {
				cl = tm.getCellLocation();
			} catch (Exception e) {
				// ignored
			}
		}

		return cl;
	}

	private CellLocation getCellLocation(int slot) {
		CellLocation result = null;
		try {
			result = (CellLocation) getContentBySlot("getCellLocation", slot);
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#getPhoneNumber()
	 */
	public String getPhoneNumber() {
		// Same slot order, then tm.getLine1Number(); null or empty can come back when every source
		// lacks a number.
		String phoneNumber = null;
		if (isDualSim()) {
			if (isSimReady(0)) {
				phoneNumber = getPhoneNumber(0);
			}

			if (TextUtils.isEmpty(phoneNumber) && isSimReady(1)) {
				phoneNumber = getPhoneNumber(1);
			}
		}

		if (TextUtils.isEmpty(phoneNumber) && tm != null) {
			try {
				phoneNumber = tm.getLine1Number();
			} catch (Exception e) {
				// ignored
			}
		}

		return phoneNumber;
	}

	String getPhoneNumber(int slot) {
		String result = null;
		try {
			result = (String) getContentBySlot("getLine1Number", slot);
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#isSimInService()
	 */
	public boolean isSimInService() {
		// True when either inherited in-service flag is set; this class reads those flags but
		// never assigns them.
		return inServiceSim1 || inServiceSim2;
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#listen_mediatek(java.lang.String, android.telephony.PhoneStateListener, int, int)
	 */
	public void listen_mediatek(String predictedMethodName, PhoneStateListener listener, int events, int subscriberId) {
		// `result` stays null until one reflective call returns without throwing. Each later stage
		// runs only while it is null, and the plain tm.listen(listener, events) runs last, without
		// subscriberId.
		Object result = null;

		// Judge whether it is Gemini or not to determine calling the method has suffix name 'Gemini' or not
		boolean isMethodGemini = false;
		// Decides whether stage 2 appends the Gemini suffix or reuses the name as given.
		if (predictedMethodName.contains(MTK_SUFFIX)) {
			isMethodGemini = true;
		}

		// 1. Android
		if (result == null) {
			try {
				// Looks up tm's runtime class, so public methods that a vendor subclass adds are
				// found too.
				Class<?> c = Class.forName(tm.getClass().getName());
				Class<?>[] parameter = new Class[3];
				parameter[0] = PhoneStateListener.class;
				parameter[1] = int.class;
				parameter[2] = int.class;

				// Matches the exact (PhoneStateListener, int, int) signature; a missing method
				// throws NoSuchMethodException and the stage is skipped.
				Method getMethod = c.getMethod(predictedMethodName, parameter);
				Object[] obParameter = new Object[3];
				obParameter[0] = listener;
				obParameter[1] = events;
				obParameter[2] = subscriberId;

				// listen returns void: a call that returns has registered the listener.
				getMethod.invoke(tm, obParameter);
				result = Boolean.TRUE;
				LogUtil.d("result: " + result);
			} catch (Exception e) {
				// ignored
			}
		}

		// 2. Android, method has Gemini suffix name
		if (result == null) {
			try {
				// The suffixed name is used here alone; the Mediatek attempt below looks up the
				// given name.
				String geminiMethodName = isMethodGemini ? predictedMethodName : predictedMethodName + MTK_SUFFIX;

				Class<?> c = Class.forName(tm.getClass().getName());
				Class<?>[] parameter = new Class[3];
				parameter[0] = PhoneStateListener.class;
				parameter[1] = int.class;
				parameter[2] = int.class;

				Method getMethod = c.getMethod(geminiMethodName, parameter);
				Object[] obParameter = new Object[3];
				obParameter[0] = listener;
				obParameter[1] = events;
				obParameter[2] = subscriberId;

				// listen returns void: a call that returns has registered the listener.
				getMethod.invoke(tm, obParameter);
				result = Boolean.TRUE;
				LogUtil.d("result: " + result);
			} catch (Exception e) {
				// ignored
			}
		}

		// 3. Mediatek
		if (result == null) {
			try {
				// The extension's static getDefault() gives the instance to invoke on; a null
				// class field throws here and the stage is skipped.
				Method getDefault_Method = mTelephonyManagerEx.getDeclaredMethod("getDefault");
				Object telephoneyExInstance = getDefault_Method.invoke(mTelephonyManagerEx);

				Class<?>[] parameter = new Class[3];
				parameter[0] = PhoneStateListener.class;
				parameter[1] = int.class;
				parameter[2] = int.class;

				Method getMethod = mTelephonyManagerEx.getMethod(predictedMethodName, parameter);
				Object[] obParameter = new Object[3];
				obParameter[0] = listener;
				obParameter[1] = events;
				obParameter[2] = subscriberId;

				getMethod.invoke(telephoneyExInstance, obParameter);
				result = Boolean.TRUE;
				LogUtil.d("result: " + result);
			} catch (Exception e) {
				// ignored
			}
		}

		// Only when no vendor call succeeded.
		if (result == null) {
			// Fall back to the standard listen()
			tm.listen(listener, events);
		}
	}

	/* (non-Javadoc)
	 * @see org.solsavia.components.telephony.TelephonyInfoInterface#listen_qualcomm(android.content.Context, java.lang.String, android.telephony.PhoneStateListener, int)
	 */
	public void listen_qualcomm(Context context, String predictedMethodName, PhoneStateListener listener, int events) {
		// Same cascade with two-argument (PhoneStateListener, int) methods: first on the
		// "phone_msim" service through the multi-SIM class, then on tm's runtime class, then plain
		// tm.listen.
		Object result = null;

		// 1. Android, Qualcomm
		if (result == null) {
			try {
				// The service is fetched from the context passed in, not from the stored mContext.
				Object obj = context.getSystemService("phone_msim");
				Class<?>[] parameter = new Class[2];
				parameter[0] = PhoneStateListener.class;
				parameter[1] = int.class;

				// A null multi-SIM class throws here; the catch sends control to stage 2.
				Method getMethod = mMSimTelephonyManager.getMethod(predictedMethodName, parameter);
				Object[] obParameter = new Object[2];
				obParameter[0] = listener;
				obParameter[1] = events;

				getMethod.invoke(obj, obParameter);
				result = Boolean.TRUE;
				LogUtil.d("result: " + result);
			} catch (Exception e) {
				// ignored
			}
		}

		// 2. Android
		if (result == null) {
			try {
				Class<?> c = Class.forName(tm.getClass().getName());
				Class<?>[] parameter = new Class[2];
				parameter[0] = PhoneStateListener.class;
				parameter[1] = int.class;

				Method getMethod = c.getMethod(predictedMethodName, parameter);
				Object[] obParameter = new Object[2];
				obParameter[0] = listener;
				obParameter[1] = events;

				// listen returns void: a call that returns has registered the listener.
				getMethod.invoke(tm, obParameter);
				result = Boolean.TRUE;
				LogUtil.d("result: " + result);
			} catch (Exception e) {
				// ignored
			}
		}

		// Only when no vendor call succeeded.
		if (result == null) {
			// Fall back to the standard listen()
			tm.listen(listener, events);
		}
	}

	/**
	 * Get the information of slot.
	 *
	 * @param predictedMethodName
	 *            name of the per-slot method to call
	 * @param slotId
	 *            slot index
	 * @return the method's result, or null
	 */
	private Object getContentBySlot(String predictedMethodName, int slotId) {
		// `stage` stays 0, so the first stage of each chain always runs; each later stage runs
		// only while `result` is still null.
		int stage = 0;

		// Judge whether it is Gemini or not to determine calling the method has suffix name 'Gemini' or not
		boolean isMethodGemini = false;
		if (predictedMethodName.contains(MTK_SUFFIX)) {
			isMethodGemini = true;
		}

		Object result = null;
		// The platform test picks the chain. When neither platform holds, which requires `tm` to
		// be null, no call is made and null is returned.
		if (isMediatekPlatform()) {
			// Mediatek --------------------------
			// 1. Android
			if (stage == 0) {
				try {
					Class<?> c = Class.forName(tm.getClass().getName());
					Class<?>[] parameter = new Class[1];
					parameter[0] = int.class;

					// Exact (int) signature on tm's runtime class; a null return also lets the
					// Gemini-suffix stage run.
					Method getMethod = c.getMethod(predictedMethodName, parameter);
					Object[] obParameter = new Object[1];
					obParameter[0] = slotId;

					result = getMethod.invoke(tm, obParameter);
					if (result == null) {
						result = getMethod.invoke(null, obParameter);
					}
				} catch (Exception e) {
					// ignored
				}
			}

			// 2. Android, method has Gemini suffix name
			if (result == null) {
				try {
					// Example: "getDeviceId" becomes "getDeviceIdGemini", and a name that already
					// contains Gemini is kept as is.
					String geminiMethodName = isMethodGemini ? predictedMethodName : predictedMethodName + MTK_SUFFIX;

					Class<?> c = Class.forName(tm.getClass().getName());
					Class<?>[] parameter = new Class[1];
					parameter[0] = int.class;

					Method getMethod = c.getMethod(geminiMethodName, parameter);
					Object[] obParameter = new Object[1];
					obParameter[0] = slotId;

					result = getMethod.invoke(tm, obParameter);
				} catch (Exception e) {
					// ignored
				}
			}

			// 3. Mediatek
			if (result == null) {
				try {
					// The extension's static getDefault() supplies the receiver; a null class
					// field makes this throw, so the stage is skipped.
					Method getDefault_Method = mTelephonyManagerEx.getDeclaredMethod("getDefault");
					Object telephoneyExInstance = getDefault_Method.invoke(mTelephonyManagerEx);

					Class<?>[] parameter = new Class[1];
					parameter[0] = int.class;

					// The per-slot method under its given name.
					Method getMethod = mTelephonyManagerEx.getMethod(predictedMethodName, parameter);
					Object[] obParameter = new Object[1];
					obParameter[0] = slotId;

					result = getMethod.invoke(telephoneyExInstance, obParameter);
				} catch (Exception e) {
					// ignored
				}
			}
		} else if (isQualcommPlatform()) {
			// Qualcomm --------------------------
			// 1. Android, Qualcomm
			if (stage == 0) {
				try {
					Class<?>[] parameter = new Class[1];
					parameter[0] = int.class;

					// The method comes from the multi-SIM class and the receiver is the
					// "phone_msim" service; a missing class, method or service throws and is
					// caught, so stage 2 runs.
					Method getMethod = mMSimTelephonyManager.getMethod(predictedMethodName, parameter);
					Object obParameter = mContext.getSystemService("phone_msim");

					result = getMethod.invoke(obParameter, slotId);
				} catch (Exception e) {
					// ignored
				}
			}

			// 2. Android
			if (result == null) {
				try {
					Class<?> c = Class.forName(tm.getClass().getName());
					Class<?>[] parameter = new Class[1];
					parameter[0] = int.class;

					Method getMethod = c.getMethod(predictedMethodName, parameter);
					Object[] obParameter = new Object[1];
					obParameter[0] = slotId;

					result = getMethod.invoke(tm, obParameter);
				} catch (Exception e) {
					// ignored
				}
			}

			// 3. Android, slot id passed as long
			if (result == null) {
				try {
					Class<?> c = Class.forName(tm.getClass().getName());
					Class<?>[] parameter = new Class[1];
					// Same name with a long parameter, for managers whose per-slot methods take a
					// long; example: slot 1 is passed as 1L.
					parameter[0] = long.class;

					Method getMethod = c.getMethod(predictedMethodName, parameter);
					Object[] obParameter = new Object[1];
					obParameter[0] = Long.valueOf(slotId);

					result = getMethod.invoke(tm, obParameter);
					if (result == null) {
						result = getMethod.invoke(null, obParameter);
					}
				} catch (Exception e) {
					// ignored
				}
			}
		}

		// Logs every lookup and its result, null included, at verbose level.
		LogUtil.v("result-java: %s -> %s", predictedMethodName, result);
		return result;
	}

	private int getSimStateBySlot(String predictedMethodName, int slotID) {
		int simState = -1;

		try {
			Object ob_phone = getContentBySlot(predictedMethodName, slotID);
			if (ob_phone != null) {
				// Parses the result's text as an int, so either an Integer or a numeric string
				// works; a null or unparsable result leaves -1.
				simState = Integer.parseInt(ob_phone.toString());
			}
		} catch (Exception e) {
			// ignored
		}

		return simState;
	}
}
