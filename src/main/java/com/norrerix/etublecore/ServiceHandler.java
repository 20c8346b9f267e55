/*
 * Handles EtuBleCoreService messages on a given Looper: what -1 stops the service, 4096 refreshes
 * its state, and 4097 turns a call-state report into a Bundle that goes both to the registered
 * callbacks and out as a broadcast. Any other what value throws IllegalStateException.
 */
package com.norrerix.etublecore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.util.Utils;

final class ServiceHandler extends Handler {

    /**
     * EtuBleCoreService
     */
    final EtuBleCoreService service;

    public ServiceHandler(EtuBleCoreService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        // -1 表示停止服务
        if (msg.what == -1) {
            service.locked = false;
            // arg1 is used as the start id for stopSelf(int), which leaves the service running if
            // a newer start request has arrived.
            service.stopSelf(msg.arg1);
            return;
        }
        switch (msg.what) {
            case 4096:
                service.refreshState(service.state);
                break;
            case 4097:
                // arg1 carries the SIM id, arg2 the call state and obj an optional phone number; a
                // null obj leaves phoneNumber null in the Bundle.
                int simId = msg.arg1;
                int callState = msg.arg2;
                String phoneNumber = null;
                if (msg.obj != null) {
                    phoneNumber = (String) msg.obj;
                }
                String name = Utils.getContactNameByPhoneNumber(service, phoneNumber);
                LogUtil.d("simId: %d, state: %d, name: %s", simId, callState, name);
                Bundle response = new Bundle();
                response.putInt("simId", simId);
                response.putInt("state", callState);
                response.putString("phoneNumber", phoneNumber);
                response.putString("name", name);
                service.notifyCallbacks(response);
                // The action comes from the static field that registerCallback sets.
                Intent intent = new Intent(EtuBleCoreService.callStateAction);
                intent.addCategory("android.intent.category.LISTEN_CALL_STATE");
                // Without a registered package name the broadcast stays inside this app.
                intent.setPackage(TextUtils.isEmpty(service.packageName) ? service.getPackageName() : service.packageName);
                intent.putExtras(response);
                LogUtil.d("[Service] intent: " + intent);
                service.sendBroadcast(intent);
                break;
            default:
                throw new IllegalStateException("Unknown request.");
        }
    }
}
