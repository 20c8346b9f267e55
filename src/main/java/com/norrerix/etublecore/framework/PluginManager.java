/*
 * Loads plugin declarations from an encrypted asset into a map keyed by plugin type, then creates
 * plugin objects on demand and routes calls, messages and activity lifecycle events to them.
 * attach must run first: it rebuilds the map, sets the loaded flag, lets entries flagged onload
 * attach to the activity, and only then stores the framework and context that later initialization
 * uses. exec and postMessage find a plugin by type through getPlugin, which initializes it the
 * first time it is asked for. Lifecycle callbacks reach only plugins already created and marked
 * initialized.
 */
package com.norrerix.etublecore.framework;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.norrerix.etublecore.OnExitListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.solsavia.components.activitylifecyclecallbackscompat.ActivityLifecycle;
import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.util.PBAESUtils;

public class PluginManager implements ActivityLifecycle {
    /**
     * Gates exec and postMessage; attach clears it while reloading and sets it afterwards.
     */
    private boolean loaded;
    private IFramework framework;
    private Context context;
    /**
     * Keyed by PluginEntry.type, so two declarations with the same type keep only the one parsed
     * last.
     */
    private Map<Integer, PluginEntry> entries;
    private static volatile PluginManager instance;

    private PluginManager() {
        entries = new HashMap<Integer, PluginEntry>();
    }

    // Reads the plugin declarations from the encrypted plugins.xml asset.
    private boolean loadPluginsFromXml() {
        // A declaration whose class cannot be loaded is skipped without a log entry, while any
        // other parse failure, such as a type attribute that is not an integer, aborts the whole
        // parse and returns false after logging.
        String xml = PBAESUtils.decryptAssetsXml("plugins.xml");
        InputStream inputStream = null;
        if (!TextUtils.isEmpty(xml)) {
            inputStream = new ByteArrayInputStream(xml.getBytes());
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, Xml.Encoding.UTF_8.toString());

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        if (parser.getName().equals("plugin")) {
                            String pluginClassName = parser.getAttributeValue(null, "class");
                            Class pluginClass = null;
                            try {
                                pluginClass = Class.forName(pluginClassName);
                            } catch (ClassNotFoundException e) {
                            }
                            if (pluginClass != null) {
                                String service = parser.getAttributeValue(null, "service");
                                String deviceList = parser.getAttributeValue(null, "device_list");
                                String onloadValue = parser.getAttributeValue(null, "onload");
                                // Only the exact lowercase string "true" enables onload; "TRUE",
                                // "1" or a missing attribute all give false.
                                boolean onload = "true".equals(onloadValue);
                                String type = parser.getAttributeValue(null, "type");
                                // A missing type attribute maps to IPluginType.INVALID, so every
                                // such declaration shares one map key.
                                int intType = type == null ? IPluginType.INVALID : Integer.valueOf(type);
                                PluginEntry pluginEntry = new PluginEntry(service, pluginClassName, deviceList, onload, intType);
                                LogUtil.v("plugin: " + pluginEntry);
                                entries.put(pluginEntry.type, pluginEntry);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        break;
                    }
                    case XmlPullParser.TEXT:
                        break;
                }
                eventType = parser.next();
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Double-checked locking: the volatile field makes the instance fully visible to other
     * threads, and the lock is taken only until it is created.
     */
    public static PluginManager getDefault() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the full reload, so calling it again discards earlier entries and their plugin objects.
     */
    public void attach(IFramework framework) {
        framework.getActivity();
        entries.clear();
        loaded = false;
        // The return value is not checked, so loaded becomes true even when parsing failed and the
        // map is empty or partial.
        loadPluginsFromXml();
        loaded = true;
        // Runs before this.framework is assigned, so on the first attach any framework-dependent
        // work must wait for startupPlugins or getPlugin.
        attachPlugins(framework.getActivity());
        this.framework = framework;
        this.context = framework.getContext();
    }

    public void attachPlugins(Context context) {
        for (PluginEntry pluginEntry : entries.values()) {
            if (pluginEntry.onload)
                pluginEntry.attach(pluginEntry.plugin, context);
        }
    }

    /**
     * Dropping the references makes the next getPlugin or startupPlugin create the plugin again
     * through initPlugin.
     */
    public void clearPluginObjects() {
        for (PluginEntry pluginEntry : entries.values()) {
            if (pluginEntry.plugin != null) {
                pluginEntry.plugin = null;
            }
        }
    }

    /**
     * Synchronized, so only one action runs at a time across all plugins. The callback always
     * receives isFinished, and either one error or success, in that order; success is reported as
     * soon as execute returns, whatever the returned value.
     */
    public synchronized Object exec(int sdkType, String actionId, PluginCallbackCtx ctx, JSONObject rawArgs) {
        LogUtil.d("sdkType: " + sdkType + ", actions: " + actionId + ", rawArgs: " + rawArgs);
        if (!loaded) {
            ctx.error("Plugin has not been loaded.");
            return null;
        }
        SdkPlugin plugin = getPlugin(sdkType);
        if (plugin == null) {
            // Covers both an unknown type and an entry whose initPlugin returned null.
            ctx.error(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
            return null;
        }
        Object result = null;
        try {
            result = plugin.execute(actionId, rawArgs, ctx);
            ctx.success();
        } catch (Exception e) {
            LogUtil.e(e);
            ctx.error(e.toString());
        } finally {
            ctx.isFinished();
        }
        return result;
    }

    public Map<Integer, PluginEntry> getEntries() {
        return entries;
    }

    /**
     * Scans the keys linearly and returns the cached plugin when present, otherwise the result of
     * the entry's initPlugin with the stored framework; returns null when no entry has this type.
     */
    public SdkPlugin getPlugin(int sdkType) {
        for (int i : entries.keySet()) {
            if (i == sdkType) {
                PluginEntry pluginEntry = entries.get(i);
                SdkPlugin plugin = pluginEntry.plugin;
                if (plugin != null)
                    return plugin;
                return pluginEntry.initPlugin(pluginEntry.plugin, framework);
            }
        }
        return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Each lifecycle callback below forwards only to plugins that exist and whose onInited flag is
     * set, which SdkPlugin sets after the subclass's initialize returns.
     */
    @Override
    public void onDestroy() {
        for (PluginEntry pluginEntry : entries.values()) {
            if (pluginEntry.plugin != null && pluginEntry.plugin.onInited)
                pluginEntry.plugin.onDestroy();
        }
    }

    @Override
    public void onPause() {
        for (PluginEntry pluginEntry : entries.values()) {
            if (pluginEntry.plugin != null && pluginEntry.plugin.onInited)
                pluginEntry.plugin.onPause();
        }
    }

    @Override
    public void onResume() {
        for (PluginEntry pluginEntry : entries.values()) {
            if (pluginEntry.plugin != null && pluginEntry.plugin.onInited)
                pluginEntry.plugin.onResume();
        }
    }

    public void onSaveInstanceState() {
        for (PluginEntry pluginEntry : entries.values()) {
            if (pluginEntry.plugin != null && pluginEntry.plugin.onInited)
                pluginEntry.plugin.onSaveInstanceState();
        }
    }

    @Override
    public void onStart() {
        for (PluginEntry pluginEntry : entries.values()) {
            if (pluginEntry.plugin != null && pluginEntry.plugin.onInited)
                pluginEntry.plugin.onStart();
        }
    }

    @Override
    public void onStop() {
        for (PluginEntry pluginEntry : entries.values()) {
            if (pluginEntry.plugin != null && pluginEntry.plugin.onInited)
                pluginEntry.plugin.onStop();
        }
    }

    /**
     * A non-null reply from the plugin wins. Otherwise "do_exit" with an OnExitListener payload
     * runs onExit and returns true, e.g. a plugin that replies null to "do_exit" still lets the
     * exit happen. id must be non-null when no plugin replies.
     */
    public Object postMessage(int sdkType, String id, Object data) {
        LogUtil.v("postMessage(): sdkType=" + sdkType + ", id=" + id + ", data=" + data);
        if(!isLoaded())
            return null;

        SdkPlugin plugin = getPlugin(sdkType);
        if(plugin != null) {
            Object reply = plugin.onMessage(id, data);
            if(reply != null) {
                return reply;
            }
        }
        if( (id.equals("do_exit")) && (data instanceof OnExitListener) ) {
            ((OnExitListener) data).onExit();
            return true;
        } else {
            return null;
        }
    }

    /**
     * Stops at the first entry with this type; since the map is keyed by type at most one can
     * match.
     */
    public void startupPlugin(int sdkType) {
        for (PluginEntry pluginEntry : entries.values()) {
            if (pluginEntry.type == sdkType) {
                pluginEntry.initPlugin(pluginEntry.plugin, framework);
                return;
            }
        }
    }

    /**
     * Initializes every onload entry eagerly, so these plugins receive lifecycle callbacks without
     * waiting for a first exec.
     */
    public void startupPlugins() {
        for (PluginEntry pluginEntry : entries.values()) {
            if (pluginEntry.onload)
                pluginEntry.initPlugin(pluginEntry.plugin, framework);
        }
    }
}
