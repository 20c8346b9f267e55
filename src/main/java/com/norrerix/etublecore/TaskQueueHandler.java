/*
 * Dispatcher for MainTaskQueue on the main looper that also serves as its idle handler.
 */
package com.norrerix.etublecore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

final class TaskQueueHandler extends Handler implements MessageQueue.IdleHandler {
    final MainTaskQueue owner;

    public TaskQueueHandler(MainTaskQueue owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        Runnable task;
        synchronized (owner.pending) {
            // A task enqueued while another runs is signalled twice, once by enqueue and once by
            // dispatchNext afterwards; the second pass finds the list empty and returns here.
            if (owner.pending.size() == 0) {
                return;
            }
            task = owner.pending.removeFirst();
        }
        // Runs outside the lock so other threads can enqueue or cancel meanwhile.
        task.run();
        synchronized (owner.pending) {
            owner.dispatchNext();
        }
    }

    @Override
    public final boolean queueIdle() {
        handleMessage(null);
        // Returning false drops this idle handler after one call; dispatchNext adds it again for
        // the next idle task.
        return false;
    }
}
