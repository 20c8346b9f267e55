/*
 * Forwards each getter to the wrapped IBiInfo; BiInfoImpl requires access through this wrapper,
 * and getProxy returns this same instance rather than wrapping again.
 */
package com.norrerix.etublecore.bi;

import com.norrerix.etublecore.bi.info.IAppInfo;
import com.norrerix.etublecore.bi.info.IDeviceInfo;
import com.norrerix.etublecore.bi.info.IGlobalInfo;
import com.norrerix.etublecore.bi.info.ISimInfo;

/**
 * Bi模块代理
 */
public final class BiInfoProxy implements IBiInfo {

    /**
     * Calls go straight to this object, so its own checks, such as BiInfoImpl's proxy check, still
     * apply.
     */
    private IBiInfo wrapped;

    public BiInfoProxy(IBiInfo wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final IAppInfo appInfo() {
        return wrapped.appInfo();
    }

    @Override
    public final IDeviceInfo deviceInfo() {
        return wrapped.deviceInfo();
    }

    @Override
    public final IBiInfo getProxy() {
        return this;
    }

    @Override
    public final IGlobalInfo globalInfo() {
        return wrapped.globalInfo();
    }

    @Override
    public final ISimInfo simInfo() {
        return wrapped.simInfo();
    }
}
