/*
 * A BluetoothDevice that also carries a signal strength (rssi). It parcels the rssi after the base
 * fields and uses it as its natural order, while equality still comes from the base class's MAC
 * rule.
 */
package com.norrerix.etublecore;

import android.os.Parcel;
import android.os.Parcelable;

public class BleDevice extends BluetoothDevice implements Cloneable, Comparable<BleDevice> {

    public static final Parcelable.Creator CREATOR = new BleDeviceCreator();

    private int rssi;

    public BleDevice() {
        super();
    }

    public BleDevice(Parcel source) {
        readFromParcel(source);
    }

    /**
     * 克隆新对象
     */
    @Override
    public BleDevice clone() throws CloneNotSupportedException {

        // A shallow copy from Object.clone, which is allowed because this class is Cloneable; the
        // String fields end up as shared references.
        return (BleDevice) super.clone();
    }

    /**
     * Orders the strongest signal first. With this.rssi = -40 and another.rssi = -70, another is
     * lower, so -1 is returned and this sorts ahead.
     */
    @Override
    public int compareTo(BleDevice another) {
        if (another.rssi > this.rssi) {
            return 1;
        } else if (another.rssi < this.rssi) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Rssi plays no part here or in hashCode, so two scans of one MAC with different signals
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {

        return super.equals(o);
    }

    public int getRssi() {

        return this.rssi;
    }

    @Override
    public int hashCode() {

        return super.hashCode();
    }

    @Override
    public void readFromParcel(Parcel source) {

        super.readFromParcel(source);
        this.rssi = source.readInt();
    }

    public void setRssi(int rssi) {

        this.rssi = rssi;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{").append(super.toString());
        builder.append(", rssi: " + this.rssi);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.rssi);
    }

}
