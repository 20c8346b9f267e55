/*
 * Carries a date and an hourly step string through parcels. writeToParcel and the Parcel
 * constructor both use the order date, then oneHourSepts, so a field added to one must go in the
 * same place in the other.
 */
package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A day's steps hour by hour: oneHourSepts holds 24 space-separated counts.
 */
public class BleOneHourSportDataBean implements Parcelable {
	public String date;
	public String oneHourSepts;

	public BleOneHourSportDataBean() {
	}

	/**
	 * writeString and readString keep null, so a missing date or step string comes back as null.
	 */
	public BleOneHourSportDataBean(Parcel parcel) {
		this.date = parcel.readString();
		this.oneHourSepts = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "[ date: " + this.date + ", oneHourSepts: " + this.oneHourSepts + " ]";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.date);
		parcel.writeString(this.oneHourSepts);
	}

	public static final Parcelable.Creator CREATOR = new BleOneHourSportDataBeanCreator();
}
