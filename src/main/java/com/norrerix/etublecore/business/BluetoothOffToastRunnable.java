/*
 * Shows a short toast asking the user to turn Bluetooth on, using the context of BleHandler's
 * static framework.
 */
package com.norrerix.etublecore.business;

import android.widget.Toast;

final class BluetoothOffToastRunnable implements Runnable {
    final BleHandler handler;

    BluetoothOffToastRunnable(BleHandler handler) {
        this.handler = handler;
    }

    public final void run() {
        Toast.makeText(BleHandler.framework.getContext(), "检测到您的蓝牙已关闭，请开启蓝牙", Toast.LENGTH_SHORT).show();
    }
    
}
