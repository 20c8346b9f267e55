/*
 * Runs once the link is ready. It marks the core connected, sets up characteristics, saves the
 * address and resets the retry count. It then reports state 1 for launch state 0, or 3 for launch
 * state 2.
 */
package com.veltedor.lib.bluetooth;

import com.veltedor.leve.bluetooth.BleUtils;

import java.util.TimerTask;

final class ConnectStateTask extends TimerTask {
    private BluetoothCore core;

    ConnectStateTask(BluetoothCore bluetoothCore){
        this.core=bluetoothCore;
    }


    public final void run() {
        core.connectState = true;
        core.setupCharacteristics();
        core.saveConnectedAddress();
        core.retryCount = 0;
        if (BleUtils.mCallBackListen != null) {
            // Any other launch state, such as 1, reports nothing to the listener.
            if (core.iLaunchState == 0) {
                BleUtils.mCallBackListen.getBluetoothConnectState(1);
            } else if (core.iLaunchState == 2) {
                BleUtils.mCallBackListen.getBluetoothConnectState(3);
            }
        }
    }
}
