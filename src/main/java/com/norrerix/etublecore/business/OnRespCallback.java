/*
 * Turns an HTTP reply into a RespBean for a typed listener, delivered through BleCallbackCtx2. A
 * JSON body fills returnCode and msg, then the subclass converts the body's result object;
 * onFailure instead puts the HTTP status and error body into the bean.
 */
package com.norrerix.etublecore.business;

import java.util.Map;

import org.json.JSONObject;
import org.solsavia.components.http.OnResponseListener;
import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.util.JsonUtil;

public abstract class OnRespCallback implements OnResponseListener {
    
    private BleCallbackCtx2 callbackCtx;
    private RespBean respBean;
    
    protected OnRespCallback(IGarriRa bleInc, OnBleRespListener2 listener, RespBean respBean) {
        if (bleInc != null) {
            callbackCtx = new BleCallbackCtx2(bleInc.getFramework(), listener);
        } else {
            callbackCtx = new BleCallbackCtx2(listener);
        }
        this.respBean = respBean;
    }
    
    public final void onFailure(int statusCode, String errorResponse) {
        LogUtil.v("statusCode: " + statusCode + ", errorResponse: " + errorResponse);
        respBean.returnCode = statusCode;
        respBean.msg = errorResponse;
        callbackCtx.onResponse(respBean);
    }
    
    protected abstract Object onResponse(JSONObject response);
    
    /**
     * Any exception while parsing the body or reading returnCode and msg yields returnCode -1 with
     * the exception text, sent at once without trying the result.
     */
    @SuppressWarnings("unchecked")
    public final void onResponse(int statusCode, Map header, String responseBody) {
        LogUtil.v("statusCode: " + statusCode + ", header: " + header + ", response: "
                  + responseBody);
        
        JSONObject responseJo = null;
        try {
            responseJo = new JSONObject(responseBody);
            
            respBean.returnCode = (Integer) JsonUtil.get(responseJo, "returnCode");
            respBean.msg = (String) JsonUtil.get(responseJo, "msg");
            
        } catch (Exception e) {
            LogUtil.e(e);
            respBean.returnCode = -1;
            respBean.msg = e.toString();
            callbackCtx.onResponse(respBean);
            return;
        }
        
        // Errors in reading or converting result are swallowed, so the listener still gets the
        // server's returnCode and msg with result left unset.
        try {
            JSONObject jo = (JSONObject) JsonUtil.get(responseJo, "result");
            respBean.result = onResponse(jo);
        } catch (Exception e) {
            // ignore it.
        }
        
        callbackCtx.onResponse(respBean);
    }

}
