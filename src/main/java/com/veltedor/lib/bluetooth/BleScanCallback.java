package com.veltedor.lib.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.veltedor.leve.bluetooth.BleUtils;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

import java.io.IOException;
import java.util.List;

/**
 * Scan callback that forwards batched scan results to the shared listener in BleUtils; it keeps
 * the helper only to reach its context for dialogs.
 */
final class BleScanCallback extends ScanCallback {

    BleScannerHelper helper;

    BleScanCallback(BleScannerHelper bleScannerHelper) {
        this.helper=bleScannerHelper;
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        // Every result is forwarded, including repeats of the same device, so duplicate filtering
        // is left to the listener.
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
        try {
            // Each exec starts its own process, so the su process does not run the following
            // command.
            run.exec("su");
            run.exec("pm clear com.android.bluetooth");
        } catch (IOException e) {
            // The dialog is shown only when exec throws IOException, not when the commands run and
            // fail.
            new AlertDialog.Builder(helper.context).setMessage("Bluetooth exception, please clear the Bluetooth data")
                    .setPositiveButton("YES", new OpenSettingsClickListener(this))
                    .setNegativeButton("NO", new DismissClickListener()).show();
        }
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        // Single results are only logged; devices reach the listener through batch results alone.
        Log.i("xju", "onScanResult===========");
        Log.i("xju", "callbackType===========" + callbackType);
    }
}
