/*
 * Raw-typed creator that rebuilds BleHeartRateData from a parcel and allocates arrays of it;
 * callers receive plain Object.
 */
package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

final class BleHeartRateDataCreator implements Parcelable.Creator {
   
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new BleHeartRateData(parcel);
    }
  
    @Override
    public final Object[] newArray(int size) {
        return new BleHeartRateData[size];
    }

}
