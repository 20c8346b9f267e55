/*
 * Logs each received broadcast whose action equals EtuBleCoreService.callStateAction; broadcasts
 * with other actions are ignored.
 */
package com.norrerix.etublecore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.solsavia.components.logger.LogUtil;

final class CallStateReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The static action is read at receive time, so a later registerCallback changes which
        // action matches here.
        if (EtuBleCoreService.callStateAction.equals(action)) {
            LogUtil.d("intent: " + intent);
        }
    }
}
