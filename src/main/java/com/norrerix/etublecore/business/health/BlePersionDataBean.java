/*
 * Holds personal profile values as strings and carries them through an Android Parcel, with
 * rebuilding handed to a separate package-private creator. The values are written and read in one
 * fixed order. Parcel.writeString accepts null, so unset fields come back as null after the round
 * trip.
 */
package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

public class BlePersionDataBean implements Parcelable {
	public String height;
	public String weight;
	public String sex;
	public String walkingStep;
	public String jogingStep;
	public String runningStep;
	public String age;

	public BlePersionDataBean() {
	}

	/**
	 * Reads fields in the same order that writeToParcel writes them; any change to one method must
	 * be mirrored in the other.
	 */
	public BlePersionDataBean(Parcel source) {
		this.height = source.readString();
		this.weight = source.readString();
		this.sex = source.readString();
		this.walkingStep = source.readString();
		this.jogingStep = source.readString();
		this.runningStep = source.readString();
		this.age = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[ ").append("height: " + height)
				.append(", weight: " + weight).append(", sex: " + sex)
				.append(", walkingStep: " + walkingStep)
				.append(", jogingStep: " + jogingStep)
				.append(", runningStep: " + runningStep)
				.append(", age: " + age).append(" ]");
		return sb.toString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.height);
		dest.writeString(this.weight);
		dest.writeString(this.sex);
		dest.writeString(this.walkingStep);
		dest.writeString(this.jogingStep);
		dest.writeString(this.runningStep);
		dest.writeString(this.age);
	}
	
	/**
	 * Raw-typed creator that Android finds by the CREATOR name when it unparcels this class.
	 */
	public static final Parcelable.Creator CREATOR = new BlePersionDataBeanCreator();
}
