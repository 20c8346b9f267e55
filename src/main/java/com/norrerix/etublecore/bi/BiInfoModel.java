/*
 * Template for the BI body: getBodyInfo builds one JSON object from the four abstract section
 * getters, placing them under "global", "device", "app" and "sim" in that order.
 */
package com.norrerix.etublecore.bi;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BiInfoModel {

    public abstract IBiInfo getBiInfoProxy();

    /**
     * body字段
     */
    public JSONObject getBodyInfo() {

        JSONObject bodyInfo = new JSONObject();

        // putOpt skips null values, and each section has its own try, so a JSONException on one
        // key still lets the others be added.
        try {
            bodyInfo.putOpt("global", getGlobalInfo());
        } catch (JSONException e) {
        }


        try {
            bodyInfo.putOpt("device", getDeviceInfo());
        } catch (JSONException e) {
        }
        try {
            bodyInfo.putOpt("app", getAppInfo());
        } catch (JSONException e) {
        }
        try {
            bodyInfo.putOpt("sim", getSimInfo());
        } catch (JSONException e) {
        }

        return bodyInfo;
    }

    public abstract JSONObject getGlobalInfo();

    public abstract JSONObject getDeviceInfo();

    public abstract JSONObject getAppInfo();

    public abstract JSONObject getSimInfo();
}
