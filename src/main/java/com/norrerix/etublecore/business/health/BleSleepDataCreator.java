package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The CREATOR of BleSleepData: it reads the base bean's fields and then the sleep fields.
 */
final class BleSleepDataCreator implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		// Produces BleSleepData rather than the bean. newArray keeps the same type so typed array
		// reads work.
		return new BleSleepData(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new BleSleepData[size];
	}
}
