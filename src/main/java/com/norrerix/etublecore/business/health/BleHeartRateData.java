package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A heart-rate sample read back from a parcel.
 */
public class BleHeartRateData extends BleHeartRateDataBean {

	public BleHeartRateData(Parcel parcel) {
		super(parcel);
	}

	/**
	 * Hides the base CREATOR, so unparcelling this class yields BleHeartRateData rather than the
	 * bean.
	 */
	public static final Parcelable.Creator CREATOR = new BleHeartRateDataCreator();
}
