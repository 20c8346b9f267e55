package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The CREATOR of BleSleepDataBean: it reads the date and the sleep slots.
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
