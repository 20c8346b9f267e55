/*
 * Holds one day's activity totals (steps, run, walk, jog, distance and calories) plus date and
 * sleep-time strings, and serializes them through an Android Parcel. Two strings frame six ints.
 * The Parcel constructor reads them in the same order writeToParcel writes them, and CREATOR hands
 * rebuilding to a separate creator class.
 */
package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

public class BleSportDataBean implements Parcelable {
	public String date;
	public int steps;
	public int run;
	public int walk;
	public int jog;
	public int distance;
	public int calories;
	public String sleepTime;

	public BleSportDataBean() {
	}
	
	/**
	 * A Parcel stores no field names, so swapping two int reads silently exchanges their values;
	 * for example, steps and run would trade places.
	 */
	public BleSportDataBean(Parcel parcel) {
		this.date = parcel.readString();
		this.steps = parcel.readInt();
		this.run = parcel.readInt();
		this.walk = parcel.readInt();
		this.jog = parcel.readInt();
		this.distance = parcel.readInt();
		this.calories = parcel.readInt();
		this.sleepTime = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[ ").append("date: " + this.date)
				.append(", steps: " + this.steps).append(", run: " + this.run)
				.append(", walk: " + this.walk).append(", jog: " + this.jog)
				.append(", distance: " + this.distance)
				.append(", calories: " + this.calories)
				.append(", sleepTime: " + this.sleepTime).append(" ]");
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.date);
		parcel.writeInt(this.steps);
		parcel.writeInt(this.run);
		parcel.writeInt(this.walk);
		parcel.writeInt(this.jog);
		parcel.writeInt(this.distance);
		parcel.writeInt(this.calories);
		parcel.writeString(this.sleepTime);
	}
	
	/**
	 * Android finds this field by name when it unparcels a BleSportDataBean.
	 */
	public static final Parcelable.Creator CREATOR = new
			BleSportDataBeanCreator();
}
