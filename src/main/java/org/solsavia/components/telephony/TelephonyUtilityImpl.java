/*
 * Keeps one process-wide instance that creates a CellPhoneStateListener for each usable SIM slot
 * and then registers or unregisters all of them together. The constructor fills the listener list
 * once. A single-SIM device gets slot 0. A dual-SIM device gets slot 0 and slot 1, each only when
 * its IMEI is non-null. Both registerListener and unregisterListener hold the list's lock and take
 * one of three paths: the Mediatek per-SIM call when gemini support is set, the Qualcomm call on
 * other dual-SIM devices, or the plain TelephonyManager listen on single-SIM devices.
 */
package org.solsavia.components.telephony;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;

import java.util.ArrayList;
import java.util.Iterator;

public class TelephonyUtilityImpl extends TelephonyUtility {
	/**
	 * Volatile is required for the double-checked locking in getInstance, so a thread that sees a
	 * non-null value also sees the fully built instance.
	 */
	private static volatile TelephonyUtility sInstance = null;
	private ArrayList<CellPhoneStateListener> mLocationPhoneStateListenerList = null;
	private boolean mGEMINI_SUPPORT = false;
	private Context mContext = null;
	
	/**
	 * Only the context from the first call is stored; contexts passed on later calls are ignored.
	 */
	public static TelephonyUtility getInstance(Context context) {
		if (sInstance == null) {
			synchronized(TelephonyUtilityImpl.class) {
				if (sInstance == null) {
					sInstance = new TelephonyUtilityImpl(context);
				}
			}
		}
		return sInstance;
	}
	private TelephonyUtilityImpl(Context context) {
		mContext = context;
		mTelephonyInfo = TelephonyInfoImpl.getInstance(context);
		mLocationPhoneStateListenerList = new ArrayList<CellPhoneStateListener>();
		// Gemini support is set only on Mediatek platforms, and it selects the Mediatek branch
		// when listeners are registered and unregistered.
		if (mTelephonyInfo.isMediatekPlatform()) {
			setGeminiSupport(true);
		} else {
			setGeminiSupport(false);
		}
		// This is the only place listeners are added, so the list stays fixed after construction.
		addLocationPhoneStateListener(mTelephonyInfo.getHandler());
	}
	
	private void addLocationPhoneStateListener(Handler handler) {
		if (mTelephonyInfo.isDualSim() == false) {
			// 单卡
			addLocationPhoneStateListener(0, handler);
		} else {
			// 双卡，如果能获取到IMEI则添加这个
			if (mTelephonyInfo.getImei(0) != null) {
				addLocationPhoneStateListener(0, handler);
			}
			if (mTelephonyInfo.getImei(1) != null) {
				addLocationPhoneStateListener(1, handler);
			}
		}
	}

	private void addLocationPhoneStateListener(int simId, Handler handler) throws IllegalArgumentException {
		synchronized(mLocationPhoneStateListenerList) {
			// Rejects a second listener on a single-SIM device, which keeps that list at exactly
			// one entry.
			if (mTelephonyInfo.isDualSim() == false && mLocationPhoneStateListenerList.size() >= 1) {
				throw new IllegalArgumentException("Not GEMINI_SUPPORT,but more then one sim info is trying to insert");
			}
			if (simId < 0) {
				throw new IllegalArgumentException("simId < 0");
			}
			CellPhoneStateListener locationphonestatelistener = new CellPhoneStateListener(mContext, handler, simId);
			mLocationPhoneStateListenerList.add(locationphonestatelistener);
		}
	}

	private void setGeminiSupport(boolean GEMINI_SUPPORT) {
		this.mGEMINI_SUPPORT = GEMINI_SUPPORT;
	}

	@Override
	public void registerListener(int events) {
		synchronized(mLocationPhoneStateListenerList) {
			if (mTelephonyInfo.isDualSim()) {
				// A dual-SIM device that is neither Mediatek nor Qualcomm matches neither branch,
				// so no listener is registered on it.
				if (mGEMINI_SUPPORT) {
					for (CellPhoneStateListener listener: mLocationPhoneStateListenerList) {
						mTelephonyInfo.listen_mediatek("listen", listener, events, listener.getSimID());
					}
				} else if (mTelephonyInfo.isQualcommPlatform()) {
					for (CellPhoneStateListener listener : mLocationPhoneStateListenerList) {
						mTelephonyInfo.listen_qualcomm(mContext, "listen", listener, events);
					}
				}
			} else {
				for (CellPhoneStateListener listener : mLocationPhoneStateListenerList) {
					mTelephonyInfo.getTelephonyManager().listen(listener, events);
				}
			}
		}
	}

	@Override
	public void unregisterListener() {
		synchronized(mLocationPhoneStateListenerList) {
			// Unregistering sends LISTEN_NONE down the same platform branch that registering used,
			// so each listener is removed through the same call that added it.
			if (mTelephonyInfo.isDualSim()) {
				if (mGEMINI_SUPPORT) {
					for (CellPhoneStateListener listener: mLocationPhoneStateListenerList) {
						mTelephonyInfo.listen_mediatek("listen", listener, PhoneStateListener.LISTEN_NONE, listener.getSimID());
					}
				} else if (mTelephonyInfo.isQualcommPlatform()) {
					for (CellPhoneStateListener listener : mLocationPhoneStateListenerList) {
						mTelephonyInfo.listen_qualcomm(mContext, "listen", listener, PhoneStateListener.LISTEN_NONE);
					}
				}
			} else {
				for (CellPhoneStateListener listener : mLocationPhoneStateListenerList) {
					mTelephonyInfo.getTelephonyManager().listen(listener, PhoneStateListener.LISTEN_NONE);
				}
			}
		}
	}
}
