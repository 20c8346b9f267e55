/*
 * Builds the four JSON sections that BiInfoModel.getBodyInfo combines, each by asking the proxy's
 * providers for values and storing them under numeric string keys: app uses 22 to 24, device 40 to
 * 47, global 2 and SIM 60 to 72. Every getter queries the providers anew, so each JSON holds
 * values as read at call time.
 */
package com.norrerix.etublecore.bi;

import org.json.JSONObject;
import org.solsavia.components.util.JsonUtil;

public final class BiInfoJsonModel extends BiInfoModel {

    private IBiInfo proxy;

    public BiInfoJsonModel(IBiInfo biInfo) {
        // Obtaining the proxy here is what unlocks BiInfoImpl's getters; calling them on the raw
        // object would throw IllegalAccessError.
        proxy = biInfo.getProxy();
    }

    @Override
    public final JSONObject getAppInfo() {

        JSONObject jsonObject = new JSONObject();

        // Each call goes through BiInfoProxy to BiInfoImpl; the key strings are fixed, so whatever
        // reads this JSON depends on these exact keys.
        JsonUtil.put(jsonObject, "22", proxy.appInfo().getAppName());
        JsonUtil.put(jsonObject, "23", proxy.appInfo().getAppVer());
        JsonUtil.put(jsonObject, "24", proxy.appInfo().getPackgeName());

        return jsonObject;
    }

    @Override
    public final IBiInfo getBiInfoProxy() {
        return proxy;
    }

    @Override
    public final JSONObject getDeviceInfo() {

        JSONObject jsonObject = new JSONObject();

        // Eight device fields, each fetched with a separate deviceInfo() call through the proxy.
        JsonUtil.put(jsonObject, "40", proxy.deviceInfo().getAndroidID());
        JsonUtil.put(jsonObject, "41", proxy.deviceInfo().getOSVer());
        JsonUtil.put(jsonObject, "42", proxy.deviceInfo().getDeviceName());
        JsonUtil.put(jsonObject, "43", proxy.deviceInfo().getImei());
        JsonUtil.put(jsonObject, "44", proxy.deviceInfo().getMac());
        JsonUtil.put(jsonObject, "45", proxy.deviceInfo().getRootStatus());
        JsonUtil.put(jsonObject, "46", proxy.deviceInfo().getManufacturer());
        JsonUtil.put(jsonObject, "47", proxy.deviceInfo().getModel());

        return jsonObject;
    }

    @Override
    public final JSONObject getGlobalInfo() {
        JSONObject jsonObject = new JSONObject();

        JsonUtil.put(jsonObject, "2", proxy.globalInfo().getUID());

        return jsonObject;
    }

    @Override
    public final JSONObject getSimInfo() {
        JSONObject jsonObject = new JSONObject();

        // Thirteen SIM fields, keyed consecutively from 60 to 72 in the order of the getters.
        JsonUtil.put(jsonObject, "60", proxy.simInfo().getSimType());
        JsonUtil.put(jsonObject, "61", proxy.simInfo().getNetType());
        JsonUtil.put(jsonObject, "62", proxy.simInfo().getIccId());
        JsonUtil.put(jsonObject, "63", proxy.simInfo().getImsi());
        JsonUtil.put(jsonObject, "64", proxy.simInfo().getRoam());
        JsonUtil.put(jsonObject, "65", proxy.simInfo().getCountryCode());
        JsonUtil.put(jsonObject, "66", proxy.simInfo().getProvinceCode());
        JsonUtil.put(jsonObject, "67", proxy.simInfo().getCid());
        JsonUtil.put(jsonObject, "68", proxy.simInfo().getLac());
        JsonUtil.put(jsonObject, "69", proxy.simInfo().getMcc());
        JsonUtil.put(jsonObject, "70", proxy.simInfo().getMnc());
        JsonUtil.put(jsonObject, "71", proxy.simInfo().getLat());
        JsonUtil.put(jsonObject, "72", proxy.simInfo().getLon());

        return jsonObject;
    }
}
