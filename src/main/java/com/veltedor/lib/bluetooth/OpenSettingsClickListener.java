/*
 * Handles the dialog's YES button by opening the system app-details screen for the Bluetooth
 * package. It starts the screen with the scan helper's context, reached through the owning scan
 * callback.
 */
package com.veltedor.lib.bluetooth;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    private BleScanCallback owner;


    OpenSettingsClickListener(BleScanCallback scanCallback) {
        owner=scanCallback;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        Uri packageURI = Uri.parse("package:com.android.bluetooth");
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
        owner.helper.context.startActivity(intent);
    }
}
