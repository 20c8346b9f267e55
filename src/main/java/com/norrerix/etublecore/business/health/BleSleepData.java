/*
 * Extends the sleep bean with deep and shallow durations plus detail and time strings. It parcels
 * the parent's fields first and then its own five fields. On reading, the Parcel constructor calls
 * super to consume the parent's data before it reads these fields, which matches writeToParcel
 * writing super first.
 */
package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

public class BleSleepData extends BleSleepDataBean implements Parcelable {

	public int deepDuration;
	public int shallowDuration;
	public String detail;
	public String time;
	public String sleepTime;

	public BleSleepData() {
	}

	/**
	 * super(parcel) must read exactly what super.writeToParcel wrote; otherwise every field below
	 * is read from the wrong position.
	 */
	public BleSleepData(Parcel parcel) {
		super(parcel);
		this.deepDuration = parcel.readInt();
		this.shallowDuration = parcel.readInt();
		this.detail = parcel.readString();
		this.time = parcel.readString();
		this.sleepTime = parcel.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Wraps the parent's toString output and starts with a newline, so each record begins on
		// its own line in a logged list.
		sb.append("\n{ ").append(super.toString())
				.append(", deepDuration: " + this.deepDuration)
				.append(", shallowDuration: " + this.shallowDuration)
				.append(", detail: " + this.detail)
				.append(", time: " + this.time)
				.append(", sleepTime: " + this.sleepTime).append(" }");
		return sb.toString();
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeInt(this.deepDuration);
		parcel.writeInt(this.shallowDuration);
		parcel.writeString(this.detail);
		parcel.writeString(this.time);
		parcel.writeString(this.sleepTime);
	}
	
	public static final Parcelable.Creator CREATOR = new  BleSleepDataCreator();
}
