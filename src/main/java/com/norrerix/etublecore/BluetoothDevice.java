/*
 * Holds the id, name, MAC and model of a Bluetooth device and moves them across processes as a
 * Parcelable. Every field starts as "n/a", and writeToParcel and readFromParcel share one fixed
 * field order. Equality and hashing both hinge on the MAC and fall back to object identity when
 * either MAC is null or empty.
 */
package com.norrerix.etublecore;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class BluetoothDevice implements Parcelable {

    /**
     * A raw Creator that builds plain BluetoothDevice objects; BleDevice hides it with its own
     * CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new BluetoothDeviceCreator();

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 设备Mac地址
     */
    private String deviceMac;

    /**
     * 设备型号
     */
    private String deviceModel;

    public BluetoothDevice() {

        this.deviceId = "n/a";
        this.deviceName = "n/a";
        this.deviceMac = "n/a";
        this.deviceModel = "n/a";
    }

    /**
     * The defaults are set first, then replaced by whatever strings the parcel holds, null
     * included.
     */
    public BluetoothDevice(Parcel source) {
        this();
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares by MAC only when both sides have a non-empty one. Because the default is "n/a", two
     * devices that never had a MAC set compare equal. A BleDevice also equals a base instance with
     * the same MAC.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof BluetoothDevice) {
            String value = ((BluetoothDevice) object).deviceMac;
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(this.deviceMac)) {
                return value.equals(this.deviceMac);
            }
        }

        return super.equals(object);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public int hashCode() {
        // Hashes only the MAC, so devices that are equal by MAC hash alike; without a MAC equality
        // is identity, and so is the hash.
        return TextUtils.isEmpty(this.deviceMac) ? super.hashCode() : this.deviceMac.hashCode();
    }

    /**
     * Must read in the order writeToParcel writes: id, name, MAC, model. BleDevice reads its rssi
     * right after these four.
     */
    public void readFromParcel(Parcel source) {
        this.deviceId = source.readString();
        this.deviceName = source.readString();
        this.deviceMac = source.readString();
        this.deviceModel = source.readString();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DeviceId: " + this.deviceId);
        builder.append(", DeviceName: " + this.deviceName);
        builder.append(", DeviceMac: " + this.deviceMac);
        builder.append(", DeviceModel: " + this.deviceModel);
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceMac);
        dest.writeString(this.deviceModel);
    }

}
