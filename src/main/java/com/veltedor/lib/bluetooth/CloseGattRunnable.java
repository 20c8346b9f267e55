/*
 * Closes the core's shared GATT client, if one exists, and sets the reference to null so later
 * code sees no client. A repeat run only logs.
 */
package com.veltedor.lib.bluetooth;

import com.veltedor.lib.utils.LogPut;

final class CloseGattRunnable implements Runnable {
    private  BluetoothCore core;

    CloseGattRunnable(BluetoothCore bluetoothCore){
        this.core=bluetoothCore;
    }


    public final void run() {
        LogPut.xrzPrint("close=close close==");
        if (core.mBluetoothGatt != null) {
            core.mBluetoothGatt.close();
            core.mBluetoothGatt = null;
        }
    }
}
