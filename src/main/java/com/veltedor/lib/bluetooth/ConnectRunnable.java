/*
 * Starts a one-shot direct connection to a chosen device. The address is saved in the private
 * "Address" preferences and auto-reconnect is turned off. Any earlier client is then closed, the
 * address is recorded on the core, and a new client is opened with autoConnect false.
 */
package com.veltedor.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

final class ConnectRunnable implements Runnable {
    private BluetoothCore core;
    private final String address;
    private final BluetoothDevice device;

    ConnectRunnable(BluetoothCore bluetoothCore, String address, BluetoothDevice bluetoothDevice) {
        this.core=bluetoothCore;
        this.address=address;
        this.device=bluetoothDevice;
    }

    public final void run() {
        SharedPreferences.Editor editor = core.context.getSharedPreferences("Address", Context.MODE_PRIVATE)
                .edit();
        editor.putString("address", address);
        // commit writes synchronously, so the address is stored before the connection attempt
        // starts.
        editor.commit();
        core.reconnectFlag = false;
        if (core.mBluetoothGatt!= null) {
            core.mBluetoothGatt.close();
            core.mBluetoothGatt = null;
        }
        Log.i("xju", "xju =call=connect===========================================");
        core.deviceAddress = address;
        core.mBluetoothGatt= device.connectGatt(core.context, false, core.gattCallback );
    }
}
