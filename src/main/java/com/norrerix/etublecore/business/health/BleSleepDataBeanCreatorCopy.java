package com.norrerix.etublecore.business.health;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This builds the same bean as BleSleepDataBeanCreator and returns arrays of the same type.
 */
final class BleSleepDataBeanCreatorCopy implements Parcelable.Creator {
    
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new BleSleepDataBean(parcel);
    }
   
    @Override
    public final Object[] newArray(int size) {
        return new BleSleepDataBean[size];
    }
}
