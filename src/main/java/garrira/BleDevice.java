/*
 * Plain holder for one device found by a scan: its id, MAC address, name and signal strength.
 * Values go in through the setters and come back unchanged through the getters; nothing is checked
 * or derived.
 */
package garrira;

/**
 * 扫描到的设备
 */
public class BleDevice {

    private String deviceId;
    private String deviceMac;
    private String deviceName;
    /**
     * Signal strength exactly as passed to setRssi; no range is enforced.
     */
    private int rssi;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getRssi() {
        return rssi;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
