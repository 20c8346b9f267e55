/*
 * Describes one plugin by service name, class name, device, type code and onload flag, and creates
 * its SdkPlugin on demand. attach and initPlugin each take an optional plugin. When none is given,
 * loadPlugin instantiates the named class by reflection once and caches it in plugin, so both
 * steps share that instance. Only onload, device, service and type cross a Parcel; in a rebuilt
 * entry pluginClass keeps its empty default, so such an entry can only work with a plugin passed
 * in.
 */
package com.norrerix.etublecore.framework;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import org.solsavia.components.logger.LogUtil;

public class PluginEntry implements Parcelable {

    /**
     * Rebuilds entries through the Parcel constructor.
     */
    public static final Parcelable.Creator<PluginEntry> CREATOR
            = new Parcelable.Creator<PluginEntry>() {

        @Override
        public PluginEntry createFromParcel(Parcel source) {
            return new PluginEntry(source);
        }

        @Override
        public PluginEntry[] newArray(int size) {
            return new PluginEntry[size];
        }
    };

    protected String service = "";
    protected String pluginClass = "";
    protected int type = IPluginType.INVALID;
    protected String device = "";
    protected SdkPlugin plugin;

    public boolean onload;

    public PluginEntry() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them (byte, string, string, int);
     * changing one side without the other misreads the parcel.
     */
    public PluginEntry(Parcel source) {
        this.onload = source.readByte() != 0;
        this.device = source.readString();
        this.service = source.readString();
        this.type = source.readInt();
    }

    public PluginEntry(String service, String pluginClass, String device, boolean onload, int type) {
        super();

        this.service = service;
        this.pluginClass = pluginClass;
        this.device = device;
        this.onload = onload;
        this.type = type;
    }

    /**
     * Returns the cached instance when present. A lookup failure, including a null className, is
     * logged and then, like a class that is not an SdkPlugin subclass, raises
     * IllegalArgumentException. An instantiation failure is only logged and leaves the result
     * null.
     */
    private SdkPlugin loadPlugin(String className) {

        if (this.plugin != null) {
            return this.plugin;
        }

        Class pluginClass = null;
        try {
            pluginClass = className != null ? Class.forName(className) : null;
        } catch (ClassNotFoundException e) {
            LogUtil.w("getClassByName [" + className + "] error: " + e);
        } catch (NoClassDefFoundError e) {
            LogUtil.w("getClassByName [" + className + "] error: " + e);
        } catch (Exception e) {
            LogUtil.w("getClassByName [" + className + "] error: " + e);
        }

        if (pluginClass == null || !SdkPlugin.class.isAssignableFrom(pluginClass)) {
            throw new IllegalArgumentException(pluginClass + " is not assignable from " + SdkPlugin.class);
        }

        if (this.plugin == null) {
            try {
                // newInstance needs an accessible no-argument constructor.
                this.plugin = (SdkPlugin) pluginClass.newInstance();
            } catch (IllegalAccessException e) {
                LogUtil.w("newInstance [" + className + "] error: " + e);
            } catch (InstantiationException e) {
                LogUtil.w("newInstance [" + className + "] error: " + e);
            }
        }

        return this.plugin;
    }

    /**
     * A plugin passed in is used as is and not stored in the cache; only a null argument goes
     * through loadPlugin.
     */
    final SdkPlugin attach(SdkPlugin plugin, Context context) {
        LogUtil.v("attachPlugin: " + this.pluginClass);

        if (plugin == null) plugin = loadPlugin(this.pluginClass);

        plugin.attachPlugin(this, context);

        return plugin;
    }

    /**
     * Rejects a null framework before any class loading, then logs the plugin version and whether
     * initialization runs on the main looper's thread.
     */
    final SdkPlugin initPlugin(SdkPlugin plugin, IFramework framework) {
        if (framework == null) throw new RuntimeException("IFramework is null");

        if (plugin == null) plugin = loadPlugin(this.pluginClass);

        plugin.initialize(framework);
        LogUtil.i("initialize " + plugin + ", version: %s",
                plugin.getVersion() + ", inMainThread: " + (Looper.myLooper() == Looper.getMainLooper()));
        return plugin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDevice() {
        return device;
    }

    public int getSdkType() {
        return type;
    }

    public String getService() {
        return service;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{service: " + service)
                .append(", device: " + device)
                .append(", type: " + type)
                .append(", onload: " + onload)
                .append(", class: " + pluginClass)
                .append("}");

        return builder.toString();
    }

    /**
     * pluginClass and the plugin instance are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (onload ? 1 : 0));
        dest.writeString(device);
        dest.writeString(service);
        dest.writeInt(type);
    }
}
