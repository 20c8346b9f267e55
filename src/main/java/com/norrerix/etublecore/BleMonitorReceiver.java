/*
 * Broadcast receiver tied to one EtuBleCoreService that reacts only to action_ble_monitor_task: it
 * starts the service's work handler, may request a state refresh, then runs the service's monitor
 * task.
 */
package com.norrerix.etublecore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BleMonitorReceiver extends BroadcastReceiver {
    final EtuBleCoreService service;

    BleMonitorReceiver(EtuBleCoreService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("action_ble_monitor_task".equals(intent.getAction())) {
            EtuBleCoreService.startWorkHandler(service);
            // The refresh is skipped while a message with what 4096 is still queued on the work
            // handler.
            if (!EtuBleCoreService.workHandler.hasMessages(4096)) {
                EtuBleCoreService.requestRefreshState();
            }
            service.handleMonitorTask();
        }
    }
}
