/*
 * Handles results from the Nordic scanner compat library. Batched results are passed one device at
 * a time, with signal strength, to the BleUtils listener. Single results are only logged. On a
 * failed scan, the code tries to clear the system Bluetooth app's data through su. If that does
 * not work, it shows a dialog that can open that app's settings.
 */
package com.veltedor.lib.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.veltedor.leve.bluetooth.BleUtils;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import java.io.IOException;
import java.util.List;

final class BleScanCallback extends ScanCallback {

    BleScannerHelper helper;

    BleScanCallback(BleScannerHelper bleScannerHelper) {
        this.helper=bleScannerHelper;
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        // Each batched result makes its own listener call, so an empty batch sends nothing.
        for (ScanResult result : results) {
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            BleUtils.mCallBackListen.getDeviceForScan(device, rssi);
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        Log.i("xju", "onScanFailed===========errorCode==" + errorCode);
        Runtime run = Runtime.getRuntime();
        Process clear = null;
        try {
            // su itself runs the clear command, given as one argument list.
            clear = run.exec(new String[] {"su", "-c", "pm clear com.android.bluetooth"});
            // A non-zero exit status, for example when su is refused, becomes an IOException. That
            // sends it down the same dialog path as a failed exec.
            if (clear.waitFor() != 0) {
                throw new IOException("pm clear failed");
            }
        } catch (IOException | InterruptedException e) {
            // The dialog is shown when the command could not run or failed.
            new AlertDialog.Builder(helper.context).setMessage("Bluetooth exception, please clear the Bluetooth data")
                    .setPositiveButton("YES", new OpenSettingsClickListener(this))
                    .setNegativeButton("NO", new DismissClickListener()).show();
        } finally {
            // The process handle is destroyed whether the command succeeded or failed. It is null
            // here only when exec itself threw.
            if (clear != null) {
                clear.destroy();
            }
        }
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        Log.i("xju", "onScanResult===========");
        Log.i("xju", "callbackType===========" + callbackType);
    }
}
