/*
 * Handles the service's delayed timeout messages. A connect timeout reports the link as down with
 * reason "TIMEOUT" and resets the operation state, and a scan timeout ends the scan.
 */
package com.drariro.api.ble;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class TimeoutHandler extends Handler {

    /**
     * Held weakly so pending messages do not keep the service alive; messages that arrive after it
     * is collected are ignored.
     */
    private WeakReference<DrariroService> serviceRef;

    TimeoutHandler(DrariroService service) {
        serviceRef = new WeakReference<>(service);
    }

    @Override
    public final void handleMessage(Message msg) {
        DrariroService service = serviceRef.get();
        if (service == null) {
            return;
        }
        switch (msg.what) {
            case DrariroService.CASE_CONNECT_TIME_OUT:

                DrariroService.onConnStateChanged(service, false, "TIMEOUT");
                DrariroService.resetOpState(service, 0);

                break;
            case DrariroService.CASE_SCAN_TIME_OUT:

                service.finishScan();

                break;
        }
    }
}
