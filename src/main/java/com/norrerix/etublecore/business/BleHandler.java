/*
 * Abstract IGarriRa that turns an action name and its arguments into a JSON object keyed arg0,
 * arg1 and so on, and runs it through the framework's plugin manager under the attached plugin
 * type. A static framework proxy is fetched once at class load; initialize, needRelease and
 * onInitialized require it to be a CoreApiProxy. attachPlugin must be called before either action
 * method. executeAction returns the plugin manager's result directly, while submitAction sends
 * replies to a listener and stops early when Bluetooth is off.
 */
package com.norrerix.etublecore.business;

import android.content.Context;

import com.norrerix.etublecore.CoreApiProxy;
import com.norrerix.etublecore.CoreFramework;
import com.norrerix.etublecore.framework.IFramework;
import com.norrerix.etublecore.framework.IPluginType;
import com.norrerix.etublecore.framework.PluginCallbackCtx;
import com.norrerix.etublecore.framework.PluginEntry;
import com.norrerix.etublecore.framework.PluginManager;
import com.norrerix.etublecore.utils.BleSeCmdParser;
import com.norrerix.etublecore.utils.BluetoothUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.solsavia.components.logger.LogUtil;

public abstract class BleHandler implements IGarriRa {
    /**
     * Static and shared by every handler; it is set once in the static block below.
     */
    static IFramework framework;
    /**
     * Stays INVALID until attachPlugin runs, and both action methods throw while it is INVALID.
     */
    private int pluginType = IPluginType.INVALID;
    /**
     * Null until the first loadBleSdks call fills it.
     */
    private List<PluginEntry> sdkEntries;

    static {
        framework = CoreFramework.getInstance().getProxy();
    }

    /**
     * deviceId is not used here; only tag, cmdIndex and param reach the parser.
     */
    public static String native_getBleSeCmdByZone(String deviceId, String tag, String cmdIndex, String param) {
        return BleSeCmdParser.getDefault().getBleSeCmdByZone(tag, cmdIndex, param);
    }

    @Override
    public final void attachPlugin(int type) {
        this.pluginType = type;
    }

    @Override
    public final void attachPlugin(PluginEntry entry) {
        attachPlugin(entry.getSdkType());
    }

    @Override
    public final Object executeAction(String action, Object... args) {
        if (this.pluginType == IPluginType.INVALID) {
            throw new IllegalArgumentException("You must call attachPlugin method first.");
        } else {
            // This context has no listener, so responses sent to it are dropped; the caller gets
            // its value from exec's return instead.
            PluginCallbackCtx pluginCallbackCtx = new BleCallbackCtx(action, null);

            try {
                JSONObject json = new JSONObject();

                // Example: with args (1, true), this builds {"arg0":1,"arg1":true}. With org.json,
                // putting a null value removes the key, so a null argument leaves its argN key
                // absent.
                for (int i = 0; i < args.length; ++i) {
                    json.put("arg" + i, args[i]);
                }

                return framework.getPluginManager().exec(this.pluginType, action, pluginCallbackCtx, json);
            } catch (Exception e) {
                LogUtil.e(e);
                pluginCallbackCtx.error(e.getMessage());
                return null;
            }
        }
    }

    @Override
    public IGarriRa getGarriRa() {
        return this;
    }

    @Override
    public final IFramework getFramework() {
        // framework is assigned in the static block, so this throws only if getProxy returned
        // null.
        if (framework == null) {
            throw new IllegalAccessError("You must call initialize method first!");
        } else {
            return framework;
        }
    }

    @Override
    public final void initialize(Context context, boolean debug) {
        if (!(framework instanceof CoreApiProxy)) {
            throw new IllegalAccessError("IFramework must instanceof initialize CoreApiProxy!");
        } else {
            ((CoreApiProxy) framework).initialize(context, debug);
            // Runs after the framework is initialized, which lets subclasses that override
            // onInitialized receive this handler.
            onInitialized(this);
        }
    }

    @Override
    public final boolean needRelease() {
        if (!(framework instanceof CoreApiProxy)) {
            throw new IllegalAccessError("IFramework must instanceof initialize CoreApiProxy!");
        } else {
            return ((CoreApiProxy) framework).needRelease();
        }
    }

    @Override
    public final List<PluginEntry> loadBleSdks() {
        if (sdkEntries == null) {
            // Copies the manager's entries on the first call only. Later registrations are not
            // picked up, and the same list instance is returned every time, so changes a caller
            // makes to it persist.
            sdkEntries = new ArrayList<PluginEntry>(PluginManager.getDefault().getEntries().values());
        }

        return sdkEntries;
    }

    @Override
    public void onInitialized(IGarriRa handler) {
        if (!(framework instanceof CoreApiProxy)) {
            throw new IllegalAccessError("IFramework must instanceof initialize CoreApiProxy!");
        } else {
            ((CoreApiProxy) framework).onInitialized(handler);
        }
    }

    @Override
    public final void submitAction(String action, OnBleRespListener ui, Object... args) {
        if (this.pluginType == IPluginType.INVALID) {
            throw new IllegalArgumentException("You must call attachPlugin method first.");
        } else {
            BleCallbackCtx pluginCallbackCtx = new BleCallbackCtx(action, ui);
            // With Bluetooth off, a toast is posted and the listener gets null; the action is not
            // run.
            if (!BluetoothUtil.isBlueToothOk()) {
                framework.postMessage(new BluetoothOffToastRunnable(this), false, 0L);
                pluginCallbackCtx.onResponse(null);
                return;
            }

            try {
                JSONObject json = new JSONObject();

                for (int i = 0; i < args.length; ++i) {
                    json.put("arg" + i, args[i]);
                }

                // Unlike executeAction, the value returned by exec is discarded here; replies
                // reach ui only through the context.
                framework.getPluginManager().exec(this.pluginType, action, pluginCallbackCtx, json);
            } catch (Exception e) {
                LogUtil.e(e);
                pluginCallbackCtx.error(e.getMessage());
            }
        }
    }
}
