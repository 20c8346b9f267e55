/*
 * Opens a GATT connection to the device at the given address using the service's callback, then
 * arms the connect timeout on the service's handler. A timeoutSeconds of 0 or below falls back to
 * the default, and 20 gives a 20000 ms delay before CASE_CONNECT_TIME_OUT is handled.
 */
package com.drariro.api.ble;

import android.bluetooth.BluetoothDevice;

final class ConnectTask implements Runnable {

    private DrariroService service;
    private final String address;
    private final int timeoutSeconds;

    ConnectTask(DrariroService service, String address, int timeoutSeconds) {
        this.service = service;
        this.address = address;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public final void run() {
        BluetoothDevice device = service.bluetoothAdapter.getRemoteDevice(address);
        // autoConnect false asks for a direct connection rather than a background one.
        service.gatt = device.connectGatt(DrariroService.instance.context, false, service.gattCallback);
        // The connect timeout defaults to 15 seconds
        service.handler.sendEmptyMessageDelayed(DrariroService.CASE_CONNECT_TIME_OUT, (timeoutSeconds <= 0 ? 15 : timeoutSeconds) * 1000);
    }
}
