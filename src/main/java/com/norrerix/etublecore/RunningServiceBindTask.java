package com.norrerix.etublecore;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds this app's own running service after a two-second delay, when no other app's copy could
 * be bound.
 */
final class RunningServiceBindTask implements Runnable {

    /**
     * ServiceConnector
     */
    final ServiceConnector connector;

    private final Context context;

    private final Intent intent;

    private final ServiceConnection connection;

    RunningServiceBindTask(ServiceConnector connector, Context context, Intent intent, ServiceConnection connection) {
        this.connector = connector;
        this.context = context;
        this.intent = intent;
        this.connection = connection;
    }


    @Override
    public final void run() {
        // The sleep blocks whatever thread runs this task for 2 s.
        try {
            // 延迟后再绑定
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        ServiceConnector.bindWithLog(context, intent, connection);
    }
}
