/*
 * Callback context that passes each raw response straight to an OnBleRespListener on the calling
 * thread, without any framework.
 */
package com.norrerix.etublecore.business;

import com.norrerix.etublecore.framework.PluginCallbackCtx;

public class BleCallbackCtx extends PluginCallbackCtx {
    private OnBleRespListener responseListener;

    public BleCallbackCtx(String string, OnBleRespListener listener) {
        super(null, string, listener);
        this.responseListener = listener;
    }

    public void onResponse(Object bleSdkResp) {
        // With a null listener, as executeAction passes, responses are silently dropped.
        if (responseListener != null) {
            responseListener.onResponse(bleSdkResp);
        }
    }
}
