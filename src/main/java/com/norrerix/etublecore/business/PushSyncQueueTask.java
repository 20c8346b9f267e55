package com.norrerix.etublecore.business;

import org.solsavia.components.logger.LogUtil;

final class PushSyncQueueTask implements Runnable {
    /**
     * Stands for a null result in the queue, which takes no null.
     */
    static final Object NO_RESULT = new Object();

    final BlePlugin plugin;
    private final Object value;
    
    PushSyncQueueTask(BlePlugin plugin, Object value) {
        this.plugin = plugin;
        this.value = value;
    }

    /**
     * Blocks until a reader takes the value. A null value was pushed on purpose to release a
     * waiting reader: it goes only to a reader that waits now, and is logged as a warning.
     */
    public final void run() {
        try {
            if (value == null) {
                plugin.resultQueue.offer(NO_RESULT);
                LogUtil.w("--------------- pushSyncQueue: " + value);
            } else {
                plugin.resultQueue.put(value);
                LogUtil.v("pushSyncQueue[" + Thread.currentThread().getName() + "]");
            }
        } catch (Exception e) {
            if (plugin.framework.inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }
    }
    
}
