/*
 * Keeps the secure element's power state and forwards power and APDU requests to the IGarriRa
 * action interface. sePowerOn and sePowerOff send the "se_power" action with the matching ISe
 * state. They update the local powerOn flag only when the action reports true, then pass the
 * result to the optional listener. Exceptions from the action are caught and logged: the flag
 * stays unchanged, the listener is skipped, and the method returns false or null.
 */
package com.norrerix.etublecore.business.se;

import com.norrerix.etublecore.business.BaseBleBiz;
import com.norrerix.etublecore.business.IGarriRa;

import org.solsavia.components.logger.LogUtil;

public abstract class BaseSe extends BaseBleBiz implements ISe {

    /**
     * Changes only on a confirmed transition; isSePowerOn reports this cached value without
     * querying the device.
     */
    private boolean powerOn;

    private ISePowerListener powerListener;

    protected BaseSe(IGarriRa bleInc) {
        super(bleInc);
    }

    @Override
    public boolean isSePowerOn() {
        return powerOn;
    }

    @Override
    public boolean sePowerOff() {
        boolean retVal = false;
        try {
            // A null action result makes the boolean cast throw, which is caught, so the method
            // returns false.
            retVal = (boolean) bleInc.executeAction("se_power", STATE_SE_POWER_OFF);
            if (retVal) {
                powerOn = false;
            }
            if (powerListener != null) {
                powerListener.onPowerOffFinished(retVal);
            }
        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }
        return retVal;
    }

    @Override
    public boolean sePowerOn() {
        boolean retVal = false;
        try {
            retVal = (boolean) bleInc.executeAction("se_power", STATE_SE_POWER_ON);
            if (retVal) {
                powerOn = true;
            }
            if (powerListener != null) {
                powerListener.onPowerOnFinished(retVal);
            }
        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }
        return retVal;
    }

    @Override
    public String sendApdu(byte[] apdu) {
        String retVal = null;
        try {
            // The APDU bytes are wrapped in an Object array as the action argument; on failure the
            // method returns null.
            retVal = (String) bleInc.executeAction("send_apdu", new Object[]{apdu});
        } catch (Exception e) {
            if (bleInc.getFramework().inTestMode()) {
                LogUtil.e(e);
            } else {
                LogUtil.w(e.toString());
            }
        }
        return retVal;
    }


    protected void setSePowerListener(ISePowerListener powerListener) {
        this.powerListener = powerListener;
    }
}
