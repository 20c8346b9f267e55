package com.veltedor.lib.bluetooth;

import android.content.Context;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Starts and stops the band scan; found devices reach BleUtils in batches.
 */
public class BleScannerHelper {

	Context context;
	private final BleScanCallback scanCallback = new BleScanCallback(this);
	private boolean scanning;

	public BleScannerHelper(Context context) {
		this.context = context;
	}

	/**
	 * BleScanCallback takes batch results only, so results are reported every second.
	 */
	public void starScan() {
		// A second call while scanning is ignored, so the callback is never registered twice.
		if (scanning) {
			return;
		}
		ScanSettings settings = new ScanSettings.Builder()
				.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
				.setReportDelay(1000)
				.build();
		// No filters, so every advertisement is reported.
		BluetoothLeScannerCompat.getScanner().startScan(null, settings, scanCallback);
		scanning = true;
	}

	public void stopScan() {
		if (scanning) {
			// The flag is cleared first; a repeated stopScan does nothing.
			scanning = false;
			BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
		}
	}
}
