/*
 * Swaps the core's shared GATT client for a new one that connects automatically, closing and
 * clearing any earlier client first.
 */
package com.veltedor.lib.bluetooth;

import android.bluetooth.BluetoothDevice;

final class AutoConnectRunnable implements Runnable {
    private BluetoothCore core;
    private final BluetoothDevice device;

    AutoConnectRunnable(BluetoothCore bluetoothCore, BluetoothDevice bluetoothDevice) {
        this.core=bluetoothCore;
        this.device=bluetoothDevice;
    }

    public final void run() {
        if(core.mBluetoothGatt!= null) {
            try {
                core.mBluetoothGatt.close();
                core.mBluetoothGatt= null;
                } catch ( Exception e ) { }
            }
            // Passing true for autoConnect makes Android wait and connect whenever the device is
            // in range, instead of failing when it is not reachable.
            core.mBluetoothGatt= device.connectGatt(core.context, true, core.gattCallback);
      }
}
