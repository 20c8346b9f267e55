package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The CREATOR of BleSportData: it reads the bean's fields and then the day's time.
 */
final class BleSportDataCreator implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		// Must build the subclass so the trailing time field is read.
		return new BleSportData(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new BleSportData[size];
	}
}
