/*
 * Process-wide IFramework implementation: getInstance creates the single instance, getProxy wraps
 * it in a CoreApiProxy, and guarded methods throw IllegalAccessError until that proxy exists.
 * initialize stores the host context, requests missing permissions on API 23 and above, and builds
 * the service connection, callback, data helpers, plugin manager, view hooks and background
 * handler before marking the SDK ready. Lifecycle callbacks for the initializing activity track
 * lifecycleState and pass start, resume, pause and stop to loaded plugins while ready, and its
 * destruction calls endActivity to tear plugins and the service binding down. postMessage and
 * removeMessage route runnables to the background handler or MainTaskQueue.
 */
package com.norrerix.etublecore;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.v4.content.ContextCompat;

import com.norrerix.etublecore.bi.ILogCollector;
import com.norrerix.etublecore.bi.LogCollector;
import com.norrerix.etublecore.framework.IFramework;
import com.norrerix.etublecore.framework.PluginManager;
import com.prileria.hooklistener.ListenerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.solsavia.components.activitylifecyclecallbackscompat.ApplicationHelper;
import org.solsavia.components.activitylifecyclecallbackscompat.MainLifecycleDispatcher;
import org.solsavia.components.db.DbHelper;
import org.solsavia.components.db.DbMetadata;
import org.solsavia.components.http.HttpHandler;
import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.telephony.TelephonyUtility;
import org.solsavia.components.telephony.TelephonyUtilityImpl;
import org.solsavia.components.util.FileUtil;
import org.solsavia.components.util.GUID;

public class CoreFramework implements IFramework {

    /**
     * Shared by the singleton and handed out by getThreadPool; a cached pool creates threads on
     * demand and reuses idle ones.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Volatile so a thread that reads a non-null value also sees the constructor's writes, which
     * the double-checked creation depends on.
     */
    private static volatile IFramework instance;

    /**
     * Checked on API 23 and above in initialize(); the missing ones are requested together.
     */
    private static final String[] requiredPermissions = new String[] {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Started in the static initializer so its looper is ready whenever initialize builds
     * mainHandler on it; every initialization shares this one thread.
     */
    private static HandlerThread backgroundThread = new HandlerThread("background-worker", Process.THREAD_PRIORITY_BACKGROUND);
    static { backgroundThread.start(); }
    /**
     * Static and replaced by each initialize; while it is null, delayed postMessage calls are
     * dropped and removeMessage skips it.
     */
    private static Handler mainHandler;

    /**
     * activityState runs from -1 (never initialized) to STATE_IDLE at the start of initialize,
     * STATE_READY at its end, and STATE_ENDED in endActivity; initialize accepts only -1 or
     * STATE_ENDED, so the SDK can be set up again after ending.
     */
    private static int STATE_IDLE = 0;
    private static int STATE_READY = 1;
    private static int STATE_ENDED = 2;

    /**
     * Values for lifecycleState, which tracks only the activity passed to initialize and stays -1
     * until that activity's first callback.
     */
    private static int LIFECYCLE_CREATED = 0;
    private static int LIFECYCLE_STARTED = 1;
    private static int LIFECYCLE_RESUMED = 2;
    private static int LIFECYCLE_PAUSED = 3;
    private static int LIFECYCLE_STOPPED = 4;
    private static int LIFECYCLE_DESTROYED = 5;

    /**
     * Context given to initialize; lifecycle callbacks compare activities with it by identity, and
     * getActivity returns it only when it is an Activity.
     */
    Context context;

    private AssetManager assets;
    /**
     * Used by CoreServiceConnection to list running services when it looks for another package's
     * copy of the core service.
     */
    ActivityManager activityManager;
    IEtuBleCoreService service;
    /**
     * Set true by CoreServiceConnection on connect and false on disconnect or unbind; teardown
     * unbinds only when serviceBound is true and serviceConnecting is false.
     */
    boolean serviceBound;
    boolean serviceConnecting;

    ServiceConnection serviceConnection;
    IEtuBleCoreCallback callback;

    /**
     * Created lazily by getProxy; a non-null proxy is the gate that the guarded methods below
     * check.
     */
    private CoreApiProxy proxy;
    private boolean testMode;

    private PluginManager pluginManager;

    private DbHelper.Builder dbBuilder;

    private TelephonyUtility telephonyUtility;
    private ILogCollector logCollector;

    /**
     * Collects the click, long-click and focus hooks added in initialize before
     * ListenerManager.create reads it.
     */
    private ListenerManager.Builder listenerBuilder = new ListenerManager.Builder();
    /**
     * Built together with the instance, so MainTaskQueue takes Looper.myQueue() from the thread
     * that first calls getInstance.
     */
    private MainTaskQueue mainTaskQueue = new MainTaskQueue();
    private int activityState = -1;
    private int lifecycleState = -1;

    /**
     * Handed to GUID.getUid during initialize; it only logs uid changes.
     */
    GUID.UidChangedListener uidListener = new UidChangedLogger(this);
    private ListenerManager listenerManager;

    private CoreFramework() {
        super();
    }

    /**
     * Double-checked creation on a volatile field.
     */
    public static IFramework getInstance() {
        if (instance == null) {
            synchronized (CoreFramework.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new CoreFramework();
                }
            }
        }
        return instance;
    }

    @Override
    public void endActivity(OnExitListener listener) {
        // Only a READY SDK is torn down; a call while never initialized, mid-initialize (IDLE) or
        // already ENDED does nothing, so a repeated call returns at once.
        if (activityState != STATE_ENDED) {
            if (activityState == STATE_READY) {
                LogUtil.i("call endActivity(): activityState=" + activityState);
                // 设置状态
                activityState = STATE_ENDED;
                // 关闭插件
                if (pluginManager != null && pluginManager.isLoaded()) {
                    // Plugins get onDestroy before their objects are cleared; nulling the manager
                    // makes later lifecycle callbacks skip plugins until initialize fetches it
                    // again.
                    pluginManager.onDestroy();
                    pluginManager.clearPluginObjects();
                    pluginManager = null;
                }

                // 删除锁定
                File dir = FileUtil.getCacheDir(this.context);
                File lockFile = new File(dir, ".lock");
                if (lockFile.exists())
                    lockFile.delete();


                // The callback is unregistered before unbinding, while the binder is still usable;
                // an unregister failure is only logged, so the unbind still happens.
                if (serviceBound && !serviceConnecting) {
                    if (service != null && callback != null) {
                        try {
                            service.unregisterCallback(callback);
                        } catch (Exception e) {
                            LogUtil.v("unregisterCallback error: " + e);
                        }
                    }
                    EtuBleProxy.getServiceConnector().unbindServiceSafely(context, serviceConnection);
                    serviceBound = false;
                }

                // Limited to API 21 and above, the level where JobScheduler, which
                // KilledResponseCallback uses to schedule JobCoreService, exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    JobCoreService.removeHandler(mainHandler);
                }
            }
        }
    }

    @Override
    public Activity getActivity() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        Activity activity = null;
        // Yields null when initialize got a non-Activity context such as an Application, or before
        // initialize has run.
        if (context instanceof Activity) {
            activity = (Activity) this.context;
        }
        return activity;
    }

    @Override
    public Context getContext() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        return this.context;
    }

    @Override
    public DbHelper.Builder getDbBuilder() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        return dbBuilder;
    }

    @Override
    public ILogCollector getLogCollector() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        return logCollector;
    }

    @Override
    public PluginManager getPluginManager() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        return pluginManager;
    }

    @Override
    public IFramework getProxy() {
        if (this.proxy == null)
            this.proxy = new CoreApiProxy(this);
        return this.proxy;
    }

    @Override
    public IEtuBleCoreService getService() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        return service;
    }

    @Override
    public String getSharedPreferences(Context context, String fileName, String key) {
        // Returns null when the key is missing or the read fails, for example when the stored
        // value is not a String and the ClassCastException from getString is swallowed.
        String value = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            value = sp.getString(key, null);
        } catch (Exception e) {}
        return value;
    }

    @Override
    public TelephonyUtility getTelephonyUtility() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        return telephonyUtility;
    }

    @Override
    public ExecutorService getThreadPool() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        return threadPool;
    }

    @Override
    public String getUid() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        // Passes no listener, unlike initialize, which registers uidListener.
        return GUID.getUid(context, null);
    }

    @Override
    public String getVersion() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        // The same version string that CoreServiceConnection sends to the service and compares
        // with the service's own.
        return "1.0.4";
    }

    @Override
    public HttpHandler.Builder gethttpBuilder() {
        // Not gated by the proxy, so it works before getProxy is called.
        return EtuBleProxy.getHttpBuilder();
    }

    @Override
    public boolean inTestMode() {
        return testMode;
    }

    @Override
    public void initialize(Context context) {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        LogUtil.i("call initialize() activityState: " + (activityState));
        // Accepts only a never-initialized or ended SDK; calling again while IDLE or READY throws
        // IllegalStateException.
        if (activityState == -1 || activityState ==  STATE_ENDED) {
            activityState = STATE_IDLE;
            LogUtil.i("SdkVersion: " + getVersion() + ", buildVersion: " + Build.VERSION.SDK_INT);
            // The missing permissions are asked for in one request, which only an Activity can
            // make; a non-activity context asks for none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Initialization goes on at once without waiting for the user's answer;
                // onRequestPermissionsResult only logs that answer.
                List<String> missing = new ArrayList<String>();
                for (String permission : requiredPermissions) {
                    int granted = ContextCompat.checkSelfPermission(context, permission);
                    LogUtil.d("Permission[%s] state: %d", permission, granted);
                    if (granted != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                //If permission is not granted then request permission
                if (!missing.isEmpty() && context instanceof Activity) {
                    ((Activity) context).requestPermissions(missing.toArray(new String[0]), 0x1000);
                }
            }


            // These fields are set only after the state check, so a rejected second call throws
            // before touching the current setup.
            this.context = context;
            // Service connection
            this.serviceConnection = new CoreServiceConnection(this);
            // Service callback
            this.callback = new KilledResponseCallback(this);

            this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            this.assets = context.getResources().getAssets();

            // Read once per initialize; inTestMode keeps returning this value until the next
            // initialize.
            testMode = EtuBleProxy.isTestMode();
            if (testMode) {
                LogUtil.i("********************** Pay is on TEST MODE **********************");
            }

            this.dbBuilder = new DbHelper.Builder(context, DbMetadata.DATABASE_NAME);
            telephonyUtility = TelephonyUtilityImpl.getInstance(context);

            LogUtil.i("TelephonyInfo dump: " + telephonyUtility.dump());

            // Plugins and the log collector receive the proxy rather than this object, so their
            // calls pass the proxy gate; startupPlugins runs only after attach has given them that
            // proxy.
            this.pluginManager = PluginManager.getDefault();
            this.pluginManager.attach(proxy);
            this.pluginManager.startupPlugins();

            this.logCollector = LogCollector.getInstance(proxy);

            // Every field is read through the log collector, so the collector must be created
            // above before this dump.
            StringBuilder builder = new StringBuilder("{");
            builder.append("\n    - AndroidID: " + this.logCollector.getBiInfoProxy().deviceInfo().getAndroidID());
            builder.append("\n    - OSVer: " + this.logCollector.getBiInfoProxy().deviceInfo().getOSVer());
            builder.append("\n    - DeviceName: " + this.logCollector.getBiInfoProxy().deviceInfo().getDeviceName());
            builder.append("\n    - Imei: " + this.logCollector.getBiInfoProxy().deviceInfo().getImei());
            builder.append("\n    - Mac: " + this.logCollector.getBiInfoProxy().deviceInfo().getMac());
            builder.append("\n    - RootStatus: " + this.logCollector.getBiInfoProxy().deviceInfo().getRootStatus());
            builder.append("\n    - Manufacturer: " + this.logCollector.getBiInfoProxy().deviceInfo().getManufacturer());
            builder.append("\n    - Model: " + this.logCollector.getBiInfoProxy().deviceInfo().getModel());
            builder.append("\n}");
            LogUtil.i("AndroidDeviceInfo dump: " + builder.toString());

            // The returned uid is discarded; the call registers uidListener.
            GUID.getUid(context, uidListener);

            listenerBuilder
                    .buildOnClickListener(new ClickLogListener(this))
                    .buildOnLongClickListener(new LongClickLogListener(this))
                    .buildOnFocusChangeListener(new FocusChangeLogListener(this));
            listenerManager = ListenerManager.create(listenerBuilder);

            // A new handler on the shared background looper replaces any handler left by an
            // earlier initialize; endActivity later passes it to JobCoreService.removeHandler.
            mainHandler = new CoreMessageHandler(this, backgroundThread.getLooper());

            // Moves to READY only from IDLE, the state set at the start of this branch.
            if (activityState == STATE_IDLE) {
                activityState = STATE_READY;
            }
        } else {
            throw new IllegalStateException("CoreApi has been initialized");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the activity passed to initialize changes state; any other activity is logged at
        // verbose level. Unlike start, resume, pause and stop, creation is not passed on to
        // plugins.
        if (activity == this.context) {
            LogUtil.i("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
            if (lifecycleState != LIFECYCLE_CREATED) {
                // 设置创建状态
                lifecycleState = LIFECYCLE_CREATED;
            }
        } else {
            LogUtil.v("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.context) {
            LogUtil.i("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
            // Only the first destroyed callback for the tracked activity ends the SDK through
            // endActivity; repeats are ignored.
            if (lifecycleState == LIFECYCLE_DESTROYED) {
                // 暂不处理
            } else {
                // 设置销毁状态
                lifecycleState = LIFECYCLE_DESTROYED;
                // 退出系统
                endActivity(null);
            }
        } else {
            LogUtil.v("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == this.context) {
            LogUtil.i("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
            // A repeated pause for the same activity is ignored, so plugins are paused once per
            // transition.
            if (lifecycleState == LIFECYCLE_PAUSED) {
                // 暂不处理
            } else {
                // 设置应用状态
                lifecycleState = LIFECYCLE_PAUSED;

                // Plugins are only told while ready.
                if (activityState == STATE_READY) {
                    if (pluginManager != null && pluginManager.isLoaded())
                        pluginManager.onPause();
                }
            }
        } else {
            LogUtil.v("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == this.context) {
            LogUtil.i("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
            // Repeats are ignored; plugins hear onResume only while the SDK is READY and the
            // manager is loaded.
            if (lifecycleState == LIFECYCLE_RESUMED) {
                // 暂不处理
            } else {
                // 设置应用状态
                lifecycleState = LIFECYCLE_RESUMED;
                if (activityState == STATE_READY) {
                    if (pluginManager != null && pluginManager.isLoaded())
                        pluginManager.onResume();
                }
            }
        } else {
            LogUtil.v("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == this.context) {
            LogUtil.i("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
        } else {
            LogUtil.v("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
        }

        // Unlike the other callbacks, this one forwards for any activity, not only the tracked
        // one, and has no repeat guard.
        if (activityState == STATE_READY) {
            if (pluginManager != null && pluginManager.isLoaded())
                pluginManager.onSaveInstanceState();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == this.context) {
            LogUtil.i("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
            if (lifecycleState == LIFECYCLE_STARTED) {
                // 暂不处理
            } else {
                // 设置应用状态
                lifecycleState = LIFECYCLE_STARTED;

                // Plugins get onStart only while the SDK is READY; a start before initialize
                // finishes is recorded in lifecycleState but not forwarded.
                if (activityState == STATE_READY) {
                    if (pluginManager != null && pluginManager.isLoaded())
                        pluginManager.onStart();
                }
            }
        } else {
            LogUtil.v("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == this.context) {
            LogUtil.i("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
            if (lifecycleState == LIFECYCLE_STOPPED) {
                // 暂不处理
            } else {
                // 设置应用状态
                lifecycleState = LIFECYCLE_STOPPED;

                // After endActivity the manager is null and the state is ENDED, so a stop that
                // follows teardown reaches no plugin.
                if (activityState == STATE_READY) {
                    if (pluginManager != null && pluginManager.isLoaded())
                        pluginManager.onStop();
                }
            }
        } else {
            LogUtil.v("call " + activity.getClass().getSimpleName() + " state: " + (activityState)
                    + ", lifecycleState: " + lifecycleState);
        }
    }

    @Override
    public void onDestroy() {
        // Backward compatibility for pre-ICS
        if (ApplicationHelper.PRE_ICS) {
            // Before API 14 the platform has no activity lifecycle callbacks, so the host's calls
            // here feed MainLifecycleDispatcher; the cast throws ClassCastException if initialize
            // got a non-Activity context.
            MainLifecycleDispatcher.get().onActivityDestroyed((Activity) this.context);
        }
    }

    @Override
    public void onPause() {
        // Backward compatibility for pre-ICS
        if (ApplicationHelper.PRE_ICS) {
            MainLifecycleDispatcher.get().onActivityPaused((Activity) this.context);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs the result; nothing here checks the permissions again.
        LogUtil.i("requestCode: " + requestCode + ", permissions: " + permissions + ", grantResults: " + grantResults);
    }

    @Override
    public void onResume() {
        // Backward compatibility for pre-ICS
        if (ApplicationHelper.PRE_ICS) {
            MainLifecycleDispatcher.get().onActivityResumed((Activity) this.context);
        }
    }

    @Override
    public void onStart() {
        // Backward compatibility for pre-ICS
        if (ApplicationHelper.PRE_ICS) {
            MainLifecycleDispatcher.get().onActivityStarted((Activity) this.context);
        }
    }

    @Override
    public void onStop() {
        // Backward compatibility for pre-ICS
        if (ApplicationHelper.PRE_ICS) {
            MainLifecycleDispatcher.get().onActivityStopped((Activity) this.context);
        }
    }

    @Override
    public void postMessage(Runnable runnable, boolean delayed, long delayMillis) {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable is null!");
        }

        // Three routes: delayed=true posts to the background handler after delayMillis;
        // delayed=false with a negative delay waits for the looper to go idle; delayed=false with
        // delayMillis 0 or more is queued at once and the delay is ignored, so postMessage(r,
        // false, 500) runs r through a main-looper message without waiting 500 ms.
        if (delayed) {
            if (mainHandler != null) {
                mainHandler.postDelayed(runnable, delayMillis);
            }
        } else {
            if (delayMillis < 0) {
                if (mainTaskQueue != null) {
                    mainTaskQueue.enqueue(new IdleTaskWrapper(mainTaskQueue, runnable));
                }
            } else {
                if (mainTaskQueue != null) {
                    mainTaskQueue.enqueue(runnable);
                }
            }
        }

    }

    @Override
    public void removeMessage(Runnable runnable) {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable is null!");
        }
        // Tries both routes, as either may hold the runnable; errors from each are swallowed.
        if (mainHandler != null) {
            try {
                mainHandler.removeCallbacks(runnable);
            } catch (Exception e) {
            }
        }

        if (mainTaskQueue != null) {
            try {
                mainTaskQueue.cancel(runnable);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void saveSharedPreferences(Context context, String fileName, Map data) {
        try {
            SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Every key and value must be a String; a non-String raises ClassCastException, which
            // is caught before commit, so nothing from that call is saved. commit writes
            // synchronously.
            for (Object set : data.keySet()) {
                String key = (String) set;
                String value = (String) data.get(key);
                editor.putString(key, value);
            }
            editor.commit();
        } catch (Exception e) {
        }
    }
}
