/*
 * Handler on the looper it is given; CoreFramework builds it on its background thread, and
 * runnables that postMessage posts with a delay run there directly rather than through
 * handleMessage.
 */
package com.norrerix.etublecore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CoreMessageHandler extends Handler {

    final CoreFramework framework;

    public CoreMessageHandler(CoreFramework framework, Looper looper) {
        super(looper);
        this.framework = framework;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                if (!framework.serviceBound && !framework.serviceConnecting) {
                }
                break;
            default:
                break;
        }
    }
}
