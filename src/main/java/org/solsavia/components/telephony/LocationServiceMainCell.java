package org.solsavia.components.telephony;

/**
 * Fields are read only by toString, which prints ints as written and null strings as "null".
 */
class LocationServiceMainCell{
	
	private int mCellID;
	private int mMobileCountryCode;
	private int mMobileNetworkCode;
	private int mLocalAreaCode;
	private String mCarrier;
	private String mRadioType;
	private int mAge;
	private int mSignalStrength;
	private int mTiming_advance;
	
	@Override
	public String toString() {
		// Prints cid then lac, then mcc and mnc, in a different order from the field declarations.
		final StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("[cid: ");
		localStringBuilder.append(this.mCellID);
		localStringBuilder.append(" lac: ");
		localStringBuilder.append(this.mLocalAreaCode);
		localStringBuilder.append(" mcc: ");
		localStringBuilder.append(this.mMobileCountryCode);
		localStringBuilder.append(" mnc: ");
		localStringBuilder.append(this.mMobileNetworkCode);
		localStringBuilder.append(" Carrier: ");
		localStringBuilder.append(this.mCarrier);
		localStringBuilder.append(" RadioType: ");
		localStringBuilder.append(this.mRadioType);
		localStringBuilder.append(" Age: ");
		localStringBuilder.append(this.mAge);
		localStringBuilder.append(" SignalStrength: ");
		localStringBuilder.append(this.mSignalStrength);
		localStringBuilder.append(" Timing_advance: ");
		localStringBuilder.append(this.mTiming_advance);
		localStringBuilder.append(" ]");
		return localStringBuilder.toString();
	}
}
