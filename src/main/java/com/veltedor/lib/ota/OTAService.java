package com.veltedor.lib.ota;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Firmware update of the band over Nordic DFU; BleUtils.startOTA gives the address and the file.
 */
public class OTAService extends DfuBaseService {

	/**
	 * The SDK has no screen of its own to open from the progress notification.
	 */
	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return null;
	}
}
