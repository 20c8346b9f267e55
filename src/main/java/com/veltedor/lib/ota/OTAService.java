package com.veltedor.lib.ota;

import android.app.Activity;
import android.content.Intent;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Firmware update of the band over Nordic DFU; BleUtils.startOTA gives the address and the file.
 */
public class OTAService extends DfuBaseService {

	/**
	 * The SDK has no screen of its own to open from a progress notification, so the update shows
	 * none; DfuBaseService refuses to run with notifications on and no screen to open.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Set before super runs, since super reads the intent's extras when it starts.
		intent.putExtra(EXTRA_DISABLE_NOTIFICATION, true);
		super.onHandleIntent(intent);
	}

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return null;
	}
}
