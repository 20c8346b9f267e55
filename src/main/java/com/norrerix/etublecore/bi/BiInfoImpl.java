/*
 * Holds one provider each for global, device, app and SIM information, all built from the
 * framework at construction. The four getters throw until getProxy has been called at least once,
 * so callers first obtain a BiInfoProxy and read through it, and the proxy forwards back to this
 * object.
 */
package com.norrerix.etublecore.bi;

import com.norrerix.etublecore.bi.info.AppInfoProvider;
import com.norrerix.etublecore.bi.info.DeviceInfoProvider;
import com.norrerix.etublecore.bi.info.GlobalInfoProvider;
import com.norrerix.etublecore.bi.info.IAppInfo;
import com.norrerix.etublecore.bi.info.IDeviceInfo;
import com.norrerix.etublecore.bi.info.IGlobalInfo;
import com.norrerix.etublecore.bi.info.ISimInfo;
import com.norrerix.etublecore.bi.info.SimInfoProvider;
import com.norrerix.etublecore.framework.IFramework;

/**
 * BI接口实现
 */
public final class BiInfoImpl implements IBiInfo {

    private IAppInfo appInfo;

    /**
     * Set only by getProxy; being non-null is the sole condition the getters check.
     */
    private IBiInfo proxy;

    private IDeviceInfo deviceInfo;

    private IGlobalInfo globalInfo;

    private ISimInfo simInfo;

    BiInfoImpl(IFramework framework) {
        globalInfo = new GlobalInfoProvider(framework);
        deviceInfo = new DeviceInfoProvider(framework);
        appInfo = new AppInfoProvider(framework.getContext());
        simInfo = new SimInfoProvider(framework);
    }

    @Override
    public final IAppInfo appInfo() {
        if (proxy == null){
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        return appInfo;
    }

    @Override
    public final IDeviceInfo deviceInfo() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        return deviceInfo;
    }

    @Override
    public final IBiInfo getProxy() {
        // Each call makes a new proxy and replaces the stored one; an earlier proxy still forwards
        // here and keeps working.
        proxy = new BiInfoProxy(this);
        return proxy;
    }

    @Override
    public final IGlobalInfo globalInfo() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        return globalInfo;
    }

    @Override
    public final ISimInfo simInfo() {
        if (proxy == null) {
            throw new IllegalAccessError("You must call the method using proxy!");
        }
        return simInfo;
    }
}
