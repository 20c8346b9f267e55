package com.norrerix.etublecore.business;

import org.solsavia.components.logger.LogUtil;

final class PushSyncQueueTask implements Runnable {
    final BlePlugin plugin;
    private final Object value;
    
    PushSyncQueueTask(BlePlugin plugin, Object value) {
        this.plugin = plugin;
        this.value = value;
    }

    /**
     * Blocks until a reader takes the value. A null value is logged as a warning and was pushed on
     * purpose to release a waiting reader.
     */
    public final void run() {
        try {
            plugin.resultQueue.put(value);
            
            if (value == null) {
                LogUtil.w("--------------- pushSyncQueue: " + value);
            } else {
                LogUtil.v("pushSyncQueue[" + Thread.currentThread().getName() + "]");
            }
        } catch (Exception e) {
            if (plugin.ccInc.inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }
    }
    
}
