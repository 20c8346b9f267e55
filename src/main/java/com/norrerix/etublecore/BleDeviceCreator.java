/*
 * Backs BleDevice.CREATOR: it rebuilds each device through the Parcel constructor (base fields,
 * then rssi) and makes typed BleDevice arrays.
 */
package com.norrerix.etublecore;

import android.os.Parcel;
import android.os.Parcelable;

final class BleDeviceCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new BleDevice(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BleDevice[size];
    }
}
