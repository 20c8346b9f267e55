/*
 * Runs posted runnables one at a time in order: a task is dispatched only when it is at the head,
 * and TaskQueueHandler removes it, runs it, then dispatches the next. Plain tasks go as message 1
 * to the main looper; IdleTaskWrapper tasks wait for an idle callback on the queue of the thread
 * that built this object.
 */
package com.norrerix.etublecore;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;

public final class MainTaskQueue {

    final LinkedList<Runnable> pending = new LinkedList<Runnable>();
    private final MessageQueue queue = Looper.myQueue();
    private final TaskQueueHandler handler = new TaskQueueHandler(this, Looper.getMainLooper());

    /**
     * Callers hold the pending lock; the head is only inspected here and stays in the list until
     * the handler removes it.
     */
    final void dispatchNext() {
        if (pending.size() > 0) {
            Runnable task = pending.getFirst();
            if (task instanceof IdleTaskWrapper) {
                queue.addIdleHandler(handler);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    public final void enqueue(Runnable runnable) {
        synchronized (this.pending) {
            this.pending.add(runnable);
            // Only the step from empty to one item starts dispatch; later tasks wait for the
            // handler to reach them.
            if (this.pending.size() == 1) {
                this.dispatchNext();
            }
        }

    }

    public final void cancel(Runnable runnable) {
        synchronized (this.pending) {
            // Loops because remove drops only the first equal entry per call.
            while(this.pending.remove(runnable)) {
                ;
            }

        }
    }
}
