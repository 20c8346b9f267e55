/*
 * Waits on a plugin's resultQueue for the value a PushSyncQueueTask hands over, and turns the
 * NO_RESULT marker into null so callers see null for an empty result or a timeout.
 */
package com.norrerix.etublecore.business;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.solsavia.components.logger.LogUtil;

final class PullSyncQueueTask implements Callable<Object> {
    final BlePlugin plugin;
    private final int timeout;
    
    PullSyncQueueTask(BlePlugin plugin, int timeout) {
        this.plugin = plugin;
        this.timeout = timeout;
    }

    // timeout > 0 waits that many milliseconds, -1 waits without limit
    public final Object call() throws InterruptedException {
        Object obj = null;
        if (timeout > 0) {
            obj = plugin.resultQueue.poll(timeout, TimeUnit.MILLISECONDS);
        } else if (timeout == -1) {
            obj = plugin.resultQueue.take();
        }
        // Compared by identity, since NO_RESULT is a single unique object.
        if (obj == PushSyncQueueTask.NO_RESULT) {
            obj = null;
        }
        
        if (obj == null) {
            LogUtil.w("--------------- pullSyncQueue: " + obj);
        } else {
            LogUtil.v("pullSyncQueue[" + Thread.currentThread().getName() + "] - " + obj);
        }
        return obj;
    }

}
