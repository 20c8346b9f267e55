/*
 * Parcelable record of one card transaction, holding its time, its amount and whether it was a
 * recharge.
 */
package com.norrerix.etublecore.business.recharge;

import android.os.Parcel;
import android.os.Parcelable;

public class TranRecordBean implements Parcelable {

    public String time;
    public String amount;
    public boolean isRecharge;

    public TranRecordBean() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them; any byte other than 0 restores
     * isRecharge as true.
     */
    public TranRecordBean(Parcel parcel) {
        time = parcel.readString();
        amount = parcel.readString();
        isRecharge = parcel.readByte() == 0 ? false : true;
    }

    public static final Creator<TranRecordBean> CREATOR = new Creator<TranRecordBean>() {
        @Override
        public TranRecordBean createFromParcel(Parcel parcel) {
            return new TranRecordBean(parcel);
        }

        @Override
        public TranRecordBean[] newArray(int i) {
            return new TranRecordBean[i];
        }
    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n[ ")
                .append("time: " + time)
                .append(", amount: " + amount)
                .append(", isRecharge: " + isRecharge)
                .append(" ]");
        return builder.toString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(time);
        parcel.writeString(amount);
        // The boolean is written as one byte, 1 or 0, matching the read in the Parcel constructor.
        parcel.writeByte((byte) (isRecharge ? 1 : 0));
    }
}
