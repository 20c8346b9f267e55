/*
 * ServiceConnection for the core service: on connect it stores the binder in CoreFramework and
 * trades SDK versions with the service. When the version comparison calls for it, it stops a copy
 * of EtuBleCoreService running in another package, unbinds and binds again; otherwise it registers
 * the framework's callback. On disconnect it clears the binder and binds again at once.
 */
package com.norrerix.etublecore;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.util.Utils;

final class CoreServiceConnection implements ServiceConnection {
    final CoreFramework framework;

    CoreServiceConnection(CoreFramework framework) {
        this.framework = framework;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface yields null for a null binder; the bound flags are set either way, and the
        // version work below runs only with a live interface.
        framework.service = IEtuBleCoreService.Stub.asInterface(service);
        LogUtil.i("Service is connected. [" + name + "]");
        framework.serviceBound = true;
        framework.serviceConnecting = false;
        if (framework.service != null) {
            try {
                // getActivity goes through the proxy gate and returns null for a non-Activity
                // context; either failure is caught and only logged.
                framework.service.setPackage(framework.getActivity().getPackageName());
            } catch (Exception e) {
                LogUtil.v("setPackage error: " + e);
            }
            String sdkVersion = null;
            try {
                // Stays null if the service call fails.
                sdkVersion = framework.service.getSdkVersion();
            } catch (Exception e) {
                LogUtil.v("getSdkVersion error: " + e);
            }
            LogUtil.v("CurrentSdkVersion: 1.0.4, sdkVersion: " + sdkVersion);
            try {
                // Written after the read, so the value logged and compared here is the service's
                // earlier version, not 1.0.4.
                framework.service.setSdkVersion("1.0.4");
            } catch (Exception e) {
                LogUtil.v("setSdkVersion error: " + e);
            }

            boolean replaced = false;
            // Replacement is considered only when Utils.versionCompare of this SDK's 1.0.4 against
            // the service's reported version returns 1.
            if (Utils.versionCompare("1.0.4", sdkVersion) == 1) {
                // Integer.MAX_VALUE asks for every running service the platform will report.
                List<ActivityManager.RunningServiceInfo> list = framework.activityManager.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo info : list) {
                    String pkgName = info.service.getPackageName();
                    String className = info.service.getClassName();
                    // Matches the core service class by name in a package other than this app's;
                    // the app's own copy is left running.
                    if (EtuBleCoreService.class.getName().equals(className) && !pkgName.equals(framework.context.getPackageName())) {
                        // Kill the running service.
                        if (framework.serviceBound && !framework.serviceConnecting) {
                            if (framework.service != null && framework.callback != null) {
                                try {
                                    framework.service.unregisterCallback(framework.callback);
                                } catch (Exception e) {
                                    LogUtil.v("unregisterCallback error: " + e);
                                }
                            }
                            EtuBleProxy.getServiceConnector().unbindServiceSafely(framework.context, framework.serviceConnection);
                            framework.serviceBound = false;
                        }
                        Bundle pkg = new Bundle();
                        // The foreign service is first started with command -1 in its extras,
                        // given 300 ms, then stopped; onServiceConnected runs on the main thread,
                        // so that wait holds the main thread.
                        pkg.putInt("command", -1);
                        Intent intent = new Intent(IEtuBleCoreService.class.getName());
                        intent.setComponent(new ComponentName(pkgName, className));
                        intent.putExtras(pkg);
                        EtuBleProxy.getServiceConnector().startServiceSafely(framework.context, intent);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                        Intent intent2 = new Intent(IEtuBleCoreService.class.getName());
                        intent2.setComponent(new ComponentName(pkgName, className));
                        try {
                            if (framework.context.stopService(intent2)) {
                                LogUtil.i("Service " + intent2.getComponent() + " stoped.");
                            } else {
                                LogUtil.w("Service " + intent2.getComponent() + " not stoped!");
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                        LogUtil.d("The running service <" + pkgName + "/" + className + "> is killed.");
                        replaced = true;
                        // At most one foreign service is handled per connection.
                        break;
                    }
                }
                // Rebinds once a foreign service was stopped and unbound; a service still bound
                // has just taken this SDK's version and gets the callback below.
                if (replaced) {
                    EtuBleProxy.getServiceConnector().bindService(framework.context, framework.serviceConnection);
                }
            }
            // After a replacement, registration is left to onServiceConnected of the new binding.
            if (!replaced) {
                // Service register the callback.
                try {
                    framework.service.registerCallback(framework.callback);
                } catch (Exception e) {
                    LogUtil.v("registerServiceCallback error: " + e);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        LogUtil.i("Service is disconnected. [" + name + "]");
        framework.service = null;
        framework.serviceBound = false;
        // Binds again at once; serviceConnecting is not changed here.
        EtuBleProxy.getServiceConnector().bindService(framework.context, framework.serviceConnection);
    }
}
