package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day's sport record: the bean's fields, then the day's time in a parcel.
 */
public class BleSportData extends BleSportDataBean implements Parcelable {

	public String time;

	public BleSportData() {
	}

	/**
	 * time is read after the bean's fields, matching writeToParcel, which writes it after super's.
	 */
	public BleSportData(Parcel parcel) {
		super(parcel);
		this.time = parcel.readString();
	}

	@Override
	public String toString() {
		// The leading newline puts each record on its own line when a list is printed.
		return "\n{ " + super.toString() + ", time: " + this.time + " }";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(this.time);
	}

	/**
	 * Its own CREATOR, so unparcelling yields BleSportData with time.
	 */
	public static final Parcelable.Creator CREATOR = new BleSportDataCreator();
}
