/*
 * Turns a raw module result into a RespBean and passes it to the caller's typed listener through
 * BleCallbackCtx2. Cases are checked in order at response time: Bluetooth off gives returnCode -3
 * with a message, a null bean gives a new bean with -1, otherwise returnCode 0 with the result.
 */
package com.norrerix.etublecore.business;

import com.norrerix.etublecore.utils.BluetoothUtil;

public class OnBleRespCallback implements OnBleRespListener {
    
    private BleCallbackCtx2 callbackCtx;
    private RespBean respBean;
    
    /**
     * A null bleInc builds the context without a framework, as the background path in
     * BleHandlerImpl uses.
     */
    protected OnBleRespCallback(IGarriRa bleInc, OnBleRespListener2 listener, RespBean respBean) {
        if (bleInc != null) {
            callbackCtx = new BleCallbackCtx2(bleInc.getFramework(), listener);
        } else {
            callbackCtx = new BleCallbackCtx2(listener);
        }
        this.respBean = respBean;
    }
    
    protected OnBleRespCallback(OnBleRespListener2 listener, RespBean respBean) {
        this(null, listener, respBean);
    }

    @SuppressWarnings("unchecked")
    public final void onResponse(Object result) {
        if (!BluetoothUtil.isBlueToothOk()) {
            respBean.returnCode = -3;
            respBean.msg = "检测到您的蓝牙已关闭，请开启蓝牙";
            callbackCtx.onResponse(respBean);
        } else if (respBean == null) {
            RespBean empty = new RespBean();
            empty.returnCode = -1;
            empty.msg = "值为空";
            callbackCtx.onResponse(empty);
        } else {
            respBean.returnCode = 0;    // ble sdk interface success code is 0.
            respBean.result = result;
            callbackCtx.onResponse(respBean);
        }
    }

}
