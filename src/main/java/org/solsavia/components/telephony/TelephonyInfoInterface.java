/*
 * Contract for device and SIM telephony queries, platform checks and vendor-specific
 * PhoneStateListener registration, with getters that take no slot argument.
 */
package org.solsavia.components.telephony;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

public interface TelephonyInfoInterface {
	public String dump();

	public boolean isMediatekPlatform();

	public boolean isQualcommPlatform();

	public boolean isDualSim();

	public String getImei();

	public String getImsi();

	public String getSimOperator();

	public boolean isSimReady();

	public int getPhoneType();

	public String getIccId();

	public int getRoam();

	public String getCountryCode();

	public CellLocation getCellLocation();

	public String getPhoneNumber();

	public boolean isSimInService();

	/**
	 * predictedMethodName is the listen method to look up; subscriberId is passed as its third
	 * argument.
	 */
	public void listen_mediatek(String predictedMethodName, PhoneStateListener listener, int events, int subscriberId);

	public void listen_qualcomm(Context context, String predictedMethodName, PhoneStateListener listener, int events);

}
