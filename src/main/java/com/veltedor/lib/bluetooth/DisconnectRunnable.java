/*
 * Handles a user-requested disconnect. Launch state 1 and a cleared reconnect flag are set before
 * the client disconnects, so the callback that follows reports state 0 without retrying. The saved
 * address is blanked as well.
 */
package com.veltedor.lib.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

final class DisconnectRunnable implements Runnable {
    private BluetoothCore core;


    DisconnectRunnable(BluetoothCore bluetoothCore){
        this.core=bluetoothCore;
    }

    public final void run() {
        Log.i("xju", "xju =call =disconnect");
        core.iLaunchState = 1;
        core.reconnectFlag = false;
        SharedPreferences.Editor editor = core.context.getSharedPreferences("Address", Context.MODE_PRIVATE)
                .edit();
        editor.putString("address", "");
        editor.commit();
        if (core.mBluetoothAdapter != null && core.mBluetoothGatt != null) {
            core.mBluetoothGatt.disconnect();
        }
    }
}
