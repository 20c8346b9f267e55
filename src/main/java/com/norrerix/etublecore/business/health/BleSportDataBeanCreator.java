/*
 * Raw-typed creator that rebuilds BleSportDataBean through its Parcel constructor and allocates
 * arrays whose slots start null.
 */
package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is the CREATOR of BleSportDataBean.
 */
final class BleSportDataBeanCreator implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new BleSportDataBean(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new BleSportDataBean[size];
	}
}
