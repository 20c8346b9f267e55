/*
 * Callback context for OnBleRespListener2 that logs each response at verbose level. When a
 * framework is supplied, it posts a CtxResponseRunnable carrying this context and the response;
 * otherwise it calls the listener directly.
 */
package com.norrerix.etublecore.business;

import com.norrerix.etublecore.framework.IFramework;
import com.norrerix.etublecore.framework.PluginCallbackCtx;

import org.solsavia.components.logger.LogUtil;

public class BleCallbackCtx2 extends PluginCallbackCtx {
    OnBleRespListener2 responseListener;

    public BleCallbackCtx2(OnBleRespListener2 callback) {
        this(null, callback);
    }

    public BleCallbackCtx2(IFramework framework, OnBleRespListener2 callback) {
        super(framework, callback);
        this.responseListener = callback;
    }

    public void onResponse(Object response) {
        if (responseListener != null) {
            LogUtil.v(String.valueOf(response));
            // With no framework, as with the one-argument constructor, the listener runs
            // synchronously on the thread that delivered the response.
            if (framework != null) {
                framework.postMessage(new CtxResponseRunnable(this, response), false, 0L);
            } else {
                responseListener.onResponse(response);
            }
        }
    }
}
