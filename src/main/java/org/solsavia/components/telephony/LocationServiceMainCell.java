/*
 * Holds a cell's identity codes, carrier, radio type, age, signal strength and timing advance, and
 * prints each of them with a label for logging.
 */
package org.solsavia.components.telephony;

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
		final StringBuilder builder = new StringBuilder();
		// Prints cid, lac, mcc and mnc first, which is not the declaration order; int fields that
		// are never set print 0 and unset strings print null.
		builder.append("[cid: ");
		builder.append(this.mCellID);
		builder.append(" lac: ");
		builder.append(this.mLocalAreaCode);
		builder.append(" mcc: ");
		builder.append(this.mMobileCountryCode);
		builder.append(" mnc: ");
		builder.append(this.mMobileNetworkCode);
		builder.append(" Carrier: ");
		builder.append(this.mCarrier);
		builder.append(" RadioType: ");
		builder.append(this.mRadioType);
		builder.append(" Age: ");
		builder.append(this.mAge);
		builder.append(" SignalStrength: ");
		builder.append(this.mSignalStrength);
		builder.append(" Timing_advance: ");
		builder.append(this.mTiming_advance);
		builder.append(" ]");
		return builder.toString();
	}
}
