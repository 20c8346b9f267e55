/*
 * Contract for the four info providers; getProxy returns the object callers read them through,
 * which BiInfoImpl requires first.
 */
package com.norrerix.etublecore.bi;

import com.norrerix.etublecore.bi.info.IAppInfo;
import com.norrerix.etublecore.bi.info.IDeviceInfo;
import com.norrerix.etublecore.bi.info.IGlobalInfo;
import com.norrerix.etublecore.bi.info.ISimInfo;

/**
 * BI接口
 */
public interface IBiInfo {

    IAppInfo appInfo();

    IDeviceInfo deviceInfo();

    IBiInfo getProxy();

    IGlobalInfo globalInfo();

    ISimInfo simInfo();
}
