package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This creator is used as the CREATOR of BleSleepData, but it builds the base bean.
 */
final class BleSleepDataBeanCreator implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new BleSleepDataBean(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new BleSleepDataBean[size];
	}
}
