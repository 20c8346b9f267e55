/*
 * Backs BluetoothDevice.CREATOR: it builds each object through the Parcel constructor and makes
 * typed arrays.
 */
package com.norrerix.etublecore;

import android.os.Parcel;
import android.os.Parcelable;

final class BluetoothDeviceCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new BluetoothDevice(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new BluetoothDevice[size];
	}
}
