/*
 * Starts and binds EtuBleCoreService. bindService checks the system's running-service list: if no
 * EtuBleCoreService runs, it starts this app's copy and binds it a second later on a new thread;
 * if one runs, it first tries another package's copy signed with the same key and only falls back
 * to this app's copy after two seconds. The static helpers report failures as log lines or false
 * returns instead of exceptions.
 */
package com.norrerix.etublecore;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

import org.solsavia.components.logger.LogUtil;

/**
 * Service 连接器
 */
public final class ServiceConnector {

    /**
     * Cached by bindRemoteService on first use; isServiceRunning looks up its own instance on each
     * call.
     */
    private ActivityManager am;

    /**
     * 确保 Service 已启用
     */
    public static void ensureServiceStarted(Context context) {
        if (!isServiceRunning(context)) {
            Intent intent = new Intent(IEtuBleCoreService.class.getName());
            intent.setComponent(new ComponentName(context.getPackageName(), EtuBleCoreService.class.getName()));
            startServiceSafely(context, intent);
        }
    }

    /**
     * 通过 Intent 启动 Service
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
            LogUtil.i("Service " + intent.getComponent() + " started.");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 判断 Service 是否运行中
     */
    private static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name only, so a copy running in any package counts as running.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            String className = service.service.getClassName();
            if (EtuBleCoreService.class.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bind Service 并记录日志
     */
    static boolean bindWithLog(Context context, Intent intent, ServiceConnection connection) {
        boolean result = false;
        // A null context or intent skips the bind and yields false, which is logged as failure.
        if (context != null && intent != null) {
            result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        if (result) {
            LogUtil.i("Bind service " + intent.getComponent() + " success");
        } else {
            LogUtil.i("Bind service " + intent.getComponent() + " failed");
        }
        return result;
    }

    /**
     * 安全 Unbind Service
     */
    public static boolean unbindServiceSafely(Context context, ServiceConnection connection) {
        // Stays true when context or connection is null, since nothing is attempted; only an
        // exception from unbindService makes it false.
        boolean result = true;
        try {
            if (context != null && connection != null) {
                context.unbindService(connection);
            }
            LogUtil.d("Unbind service success.");
        } catch (Exception e) {
            LogUtil.w("Unbind service error: " + e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Bind 远程 Service
     */
    private boolean bindRemoteService(Context context, ServiceConnection connection) {
        if (am == null) {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        // Integer.MAX_VALUE asks for the whole running list, so no copy is cut off by a size
        // limit.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            String packageName = service.service.getPackageName();
            String className = service.service.getClassName();
            if (EtuBleCoreService.class.getName().equals(className)) {
                // Picks the first running copy in a different package signed with this app's key. If
                // no such copy is running, false is returned.
                if (!packageName.equals(context.getPackageName()) && context.getPackageManager()
                        .checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH) {
                    Intent intent = new Intent(IEtuBleCoreService.class.getName());
                    intent.setComponent(new ComponentName(packageName, className));
                    LogUtil.i("Bind remote service: " + intent.getComponent());
                    return bindWithLog(context, intent, connection);
                }
            }
        }
        return false;
    }

    /**
     * Bind EtuBleCoreService
     */
    public final void bindService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(IEtuBleCoreService.class.getName());
        intent.setComponent(new ComponentName(context.getPackageName(), EtuBleCoreService.class.getName()));
        // The running check covers copies in any package, so the else branch is also taken when
        // only another app's copy runs.
        if (!isServiceRunning(context)) { // 如果服务没运行
            LogUtil.i("Start service: " + intent.getComponent());
            ensureServiceStarted(context);
            // startService returns before the service is created; the bind happens on the new
            // thread after LocalServiceBindTask's wait.
            new Thread(new LocalServiceBindTask(this, intent, context, connection)).start(); // 启动服务后延迟绑定
        } else { // 如果服务已运行
            // If a remote bind was tried but failed, the false result also leads to the delayed
            // local bind.
            if (!bindRemoteService(context, connection)) {
                LogUtil.i("Bind local service: " + intent.getComponent());
                new Thread(new RunningServiceBindTask(this, context, intent, connection)).start(); // 延迟绑定本地服务
            }
        }
    }
}
