/*
 * Base class for business helpers that keep an IGarriRa and fetch the device zone through it once,
 * caching the result for later calls.
 */
package com.norrerix.etublecore.business;

import android.text.TextUtils;

import org.solsavia.components.logger.LogUtil;

/**
 * Base for business classes that reach the device through an IGarriRa and cache its zone.
 */
public abstract class BaseBleBiz implements IBleBiz, IBleZone {
    protected IGarriRa bleInc;
    private String zone;

    protected BaseBleBiz(IGarriRa bleInc) {
        this.bleInc = bleInc;
    }

    @Override
    public String getZone() {
        // The query runs only while the cache is null or empty. A failure, a null result from
        // executeAction, or a non-String result (whose cast throws and is caught) leaves the cache
        // unset, so the next call tries again. Failures are logged in full in test mode and as a
        // warning otherwise.
        if (TextUtils.isEmpty(zone)) {
            try {
                zone = (String) bleInc.executeAction(ActionConstants.GET_ZONE);
            } catch (Exception ex) {
                if (bleInc.getFramework().inTestMode())
                    LogUtil.e(ex);
                else
                    LogUtil.w(ex.toString());
            }
        }
        return zone;
    }
}
