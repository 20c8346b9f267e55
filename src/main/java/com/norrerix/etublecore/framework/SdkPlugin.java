/*
 * Base class for plugins driven by PluginManager: final wrappers store shared state (entry, type,
 * framework, activity) before handing over to the subclass's abstract attach, initialize and
 * execute. onInited becomes true only after initialize completes, which is what lets the manager
 * forward lifecycle events.
 */
package com.norrerix.etublecore.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.solsavia.components.activitylifecyclecallbackscompat.ActivityLifecycle;
import org.solsavia.components.logger.LogUtil;

public abstract class SdkPlugin implements ActivityLifecycle {
    public String actionId;
    public Activity activity;
    public IFramework framework;
    public Context context;
    protected boolean onInited;

    private int pluginType = IPluginType.INVALID;
    private PluginEntry entry;

    protected SdkPlugin() {
    }

    protected abstract void attach(Context context);

    protected final void attachPlugin(PluginEntry entry, Context context) {
        LogUtil.d("call attachPlugin: " + entry);
        // Rejects a non-Activity context before storing anything, so a failed attach leaves the
        // plugin's entry and type unchanged.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be instanceof Activity!");
        }
        // Set before attach so the subclass can already read getEntry and getPluginType.
        this.entry = entry;
        pluginType = entry.type;
        attach(context);
    }

    protected abstract Object execute(String action, PluginArgs args, PluginCallbackCtx ctx);

    /**
     * Synchronized per plugin instance; converts the raw JSON into PluginArgs and records the
     * action in actionId before running the subclass's execute.
     */
    protected final synchronized Object execute(String action, JSONObject rawArgs, PluginCallbackCtx ctx) {
        actionId = action;
        PluginArgs pluginArgs = new PluginArgs(rawArgs);
        LogUtil.v("call execute [" + action + "] inMainThread: " + (Looper.myLooper() == Looper.getMainLooper()));
        return execute(action, pluginArgs, ctx);
    }

    protected final PluginEntry getEntry() {
        return entry;
    }

    public abstract String getVersion();

    protected final int getPluginType() {
        return pluginType;
    }

    protected abstract void initialize();

    protected final void initialize(IFramework framework) {
        this.framework = framework;
        Context context = framework.getContext();
        // activity stays null when the framework's context is not an Activity, while context is
        // always stored.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.context = context;
        initialize();
        // If initialize throws, this line is skipped and the plugin never receives lifecycle
        // callbacks from PluginManager.
        onInited = true;
        LogUtil.d("Initialize plugin[%d]", pluginType);
    }

    public Object onMessage(String id, Object data) {
        return null;
    }

    public abstract void onSaveInstanceState();

    @Override
    public String toString() {
        StringBuilder bld = new StringBuilder();
        // Produces e.g. "[sdkType: 3, version: 1.0]" for type 3 and version "1.0".
        bld.append("[").append("sdkType: " + pluginType).append(", version: " + getVersion()).append("]");
        return bld.toString();
    }
}
