/*
 * A plain parcelable pair of strings whose Parcel constructor and writeToParcel are mirror images.
 * Any field added must be read and written at the same position in both.
 */
package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A day's sleep slots as the band reports them; the parcel holds date, then sleepData.
 */
public class BleSleepDataBean implements Parcelable {
	public String date;
	public String sleepData;

	public BleSleepDataBean() {
	}

	/**
	 * Both fields may be null; Parcel's string methods carry null through unchanged.
	 */
	public BleSleepDataBean(Parcel parcel) {
		this.date = parcel.readString();
		this.sleepData = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "[ date: " + this.date + ", sleepData: " + this.sleepData + " ]";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.date);
		parcel.writeString(this.sleepData);
	}

	public static final Parcelable.Creator CREATOR = new BleSleepDataBeanCreator();
}
