/*
 * Turns LE scan results into BleDevice records for DrariroService, dropping scan records that
 * BleCommand.isValidFrame rejects. When singleScanListener is set, every accepted result goes to
 * it at once, repeats included. Otherwise, with scanListener set, results are gathered in
 * service.devices keyed by MAC. With neither listener set, nothing happens.
 */
package com.drariro.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import garrira.BleDevice;
import garrira.RespBean;

final class ServiceScanCallback implements BluetoothAdapter.LeScanCallback {

    private DrariroService service;

    ServiceScanCallback(DrariroService service) {
        this.service = service;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        if (device == null || !BleCommand.isValidFrame(scanRecord)) {
            return;
        }

        String mac = device.getAddress();

        if (service.singleScanListener != null) {
            RespBean<BleDevice> bean = new RespBean<BleDevice>();
            BleDevice bleDevice = new BleDevice();
            bleDevice.setRssi(rssi);
            bleDevice.setDeviceMac(mac);
            // A missing or empty name becomes "UNKNOW", and the id is the MAC followed by the
            // name, so AA:BB:CC:DD:EE:01 with no name gives "AA:BB:CC:DD:EE:01UNKNOW".
            bleDevice.setDeviceName(TextUtils.isEmpty(device.getName()) ? "UNKNOW" : device.getName());
            bleDevice.setDeviceId(bleDevice.getDeviceMac() + bleDevice.getDeviceName());
            bean.result = bleDevice;
            bean.returnCode = 0;
            service.singleScanListener.onResponse(bean);
        } else if (service.scanListener != null) {
            if (!service.devices.containsKey(mac)) {
                BleDevice bleDevice = new BleDevice();
                bleDevice.setRssi(rssi);
                bleDevice.setDeviceMac(mac);
                bleDevice.setDeviceName(TextUtils.isEmpty(device.getName()) ? "UNKNOW" : device.getName());
                bleDevice.setDeviceId(bleDevice.getDeviceMac() + bleDevice.getDeviceName());
                service.devices.put(mac, bleDevice);
            } else {
                // A repeat sighting only refreshes rssi; the name and id from the first sighting
                // are kept.
                BleDevice bleDevice = service.devices.get(mac);
                bleDevice.setRssi(rssi);
            }
        }
    }
}
