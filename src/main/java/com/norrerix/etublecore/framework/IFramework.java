/*
 * Defines the host framework that plugin and card code call into. It exposes the Android context
 * and current activity, a shared thread pool, message posting and removal, shared-preference
 * storage, HTTP and database builders, a log collector, the plugin manager and service, and the
 * test-mode flag. It also extends the activity-lifecycle interfaces and takes permission results.
 */
package com.norrerix.etublecore.framework;

import android.app.Activity;
import android.content.Context;

import com.norrerix.etublecore.IEtuBleCoreService;
import com.norrerix.etublecore.OnExitListener;
import com.norrerix.etublecore.bi.ILogCollector;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.solsavia.components.activitylifecyclecallbackscompat.ActivityLifecycle;
import org.solsavia.components.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;
import org.solsavia.components.db.DbHelper;
import org.solsavia.components.http.HttpHandler;
import org.solsavia.components.telephony.TelephonyUtility;

public interface IFramework extends ActivityLifecycle, ActivityLifecycleCallbacksCompat {
    void endActivity(OnExitListener onExitListener);

    Activity getActivity();

    Context getContext();

    DbHelper.Builder getDbBuilder();

    ILogCollector getLogCollector();

    PluginManager getPluginManager();

    IFramework getProxy();

    IEtuBleCoreService getService();

    TelephonyUtility getTelephonyUtility();

    ExecutorService getThreadPool();

    String getSharedPreferences(Context context, String name, String prefsKey);
    String getUid();

    String getVersion();

    HttpHandler.Builder gethttpBuilder();

    void initialize(Context context);

    /**
     * BaseTransaction checks this to choose full exception logging over one-line warnings.
     */
    boolean inTestMode();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void postMessage(Runnable runnable, boolean post2main, long delayMillis);

    void removeMessage(Runnable runnable);

    void saveSharedPreferences(Context context, String name, Map map);
}
