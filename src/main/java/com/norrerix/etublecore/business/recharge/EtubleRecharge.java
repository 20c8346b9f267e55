/*
 * Recharge whose zone and SE version can be overridden through setters; each getter falls back to
 * the superclass value when its override is null or empty.
 */
package com.norrerix.etublecore.business.recharge;

import android.text.TextUtils;

import com.norrerix.etublecore.business.IGarriRa;

import org.solsavia.components.logger.LogUtil;

public class EtubleRecharge extends BaseRecharge {

    private String zone;
    private String ver;

    public EtubleRecharge(IGarriRa bleInc) {
        super(bleInc);
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public String getZone() {
        String ret = zone;
        if (TextUtils.isEmpty(ret)) {
            // Fallback order is the set zone, then a non-empty superclass zone, then NAN_JING_SK.
            ret = TextUtils.isEmpty(super.getZone()) ? NAN_JING_SK : super.getZone();
        }
        LogUtil.v("zone: " + ret);
        return ret;
    }

    @Override
    public String getSeVer() {
        String ret = TextUtils.isEmpty(ver) ? super.getSeVer() : ver;
        LogUtil.v("ver: " + ret);
        return ret;
    }

}
