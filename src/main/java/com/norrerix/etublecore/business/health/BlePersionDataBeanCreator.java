/*
 * Raw-typed creator that rebuilds BlePersionDataBean through its Parcel constructor and allocates
 * arrays whose slots start null.
 */
package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

final class BlePersionDataBeanCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new BlePersionDataBean(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new BlePersionDataBean[size];
	}
}
