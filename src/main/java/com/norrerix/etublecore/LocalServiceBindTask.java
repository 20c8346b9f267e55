/*
 * Background task that ServiceConnector.bindService starts on a new thread right after asking for
 * this app's EtuBleCoreService to start; it waits one second and then binds the stored intent and
 * connection.
 */
package com.norrerix.etublecore;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.solsavia.components.logger.LogUtil;

final class LocalServiceBindTask implements Runnable {

    /**
     * ServiceConnector
     */
    final ServiceConnector connector;

    private final Intent intent;

    private final Context context;

    private final ServiceConnection connection;

    LocalServiceBindTask(ServiceConnector connector, Intent intent, Context context, ServiceConnection connection) {
        this.connector = connector;
        this.intent = intent;
        this.context = context;
        this.connection = connection;
    }

    @Override
    public final void run() {
        // An interrupt only cuts the wait short; the bind below still runs.
        try {
            // 等待服务启动后再绑定
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        LogUtil.i("Bind local service: " + intent.getComponent());
        ServiceConnector.bindWithLog(context, intent, connection);
    }
}
