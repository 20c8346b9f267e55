/*
 * Carries one result to a BleCallbackCtx2's responseListener when run, so that call can be handed
 * to another thread.
 */
package com.norrerix.etublecore.business;

final class CtxResponseRunnable implements Runnable {
    final BleCallbackCtx2 ctx;
    private final Object result;

    CtxResponseRunnable(BleCallbackCtx2 ctx, Object result) {
        this.ctx = ctx;
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    public final void run() {
        ctx.responseListener.onResponse(result);
    }
}
