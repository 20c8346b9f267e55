package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is the CREATOR of BleSportDataBean. It does the same work as BleSportDataBeanCreator.
 */
final class BleSportDataBeanCreatorCopy implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new BleSportDataBean(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new BleSportDataBean[size];
	}
}
