/*
 * Holds one sample and moves it across parcels: writeToParcel writes date, then value, and the
 * Parcel constructor reads them back in that same order. BleHeartRateData reuses that constructor
 * through super.
 */
package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One heart-rate sample: when it was taken and the beats per minute.
 */
public class BleHeartRateDataBean implements Parcelable {
	public String date;
	public int value;

	public BleHeartRateDataBean() {
	}

	/**
	 * The reads must mirror writeToParcel exactly, or every later field shifts.
	 */
	public BleHeartRateDataBean(Parcel parcel) {
		this.date = parcel.readString();
		this.value = parcel.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "[ date: " + this.date + ", value: " + this.value + " ]";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.date);
		parcel.writeInt(this.value);
	}

	public static final Parcelable.Creator CREATOR = new BleHeartRateDataBeanCreator();
}
