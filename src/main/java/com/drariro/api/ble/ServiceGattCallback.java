/*
 * Connects the generic GATT setup chain to DrariroService. A ready session becomes the service's
 * controller with the service as its listener, and any disconnect or failure closes the GATT
 * object and reports the connection as lost.
 */
package com.drariro.api.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

final class ServiceGattCallback extends BleGattCallback {

    private DrariroService service;

    ServiceGattCallback(DrariroService service, Context context) {
        super(context);
        this.service = service;
    }

    @Override
    public final void onSessionReady(SportChannel session) {
        service.controller = session;
        service.controller.setListener(service);
        DrariroService.onConnStateChanged(service, true, "BLE:OK");
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // The base handling runs first, so the session is already dropped. A clean disconnect
        // reports "BLE:0" because GATT_SUCCESS is 0, and a failed status reports its own code
        // whatever newState is.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                gatt.close();
                DrariroService.onConnStateChanged(service, false, "BLE:" + status);
            }
        } else {
            gatt.close();
            DrariroService.onConnStateChanged(service, false, "BLE:" + status);
        }
    }

}
