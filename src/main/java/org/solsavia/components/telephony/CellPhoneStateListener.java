/*
 * Receives telephony callbacks for one SIM slot and forwards each of them to a Handler as a
 * Message, so the work happens on that Handler's thread. Service-state changes also update a
 * cached in-service flag, while call-state changes pass through unchanged. Every message carries
 * the slot id in arg1, which TelephonyInfo's handler uses to tell the SIMs apart.
 */
package org.solsavia.components.telephony;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import org.solsavia.components.logger.LogUtil;

class CellPhoneStateListener extends PhoneStateListener{
   private LocationServiceCellInfo mCellInfo;
   private Boolean mServiceState;  //  The observed service state 
   private Handler mHandler;
   /**
    * Slot index sent as arg1 of every message; TelephonyInfo treats 0 as SIM 1 and 1 as SIM 2.
    */
   private int mSimID;
   private static boolean mGEMINI_SUPPORT = false;
   
   CellPhoneStateListener(Context context, Handler handler, int subscriberId) {
        mHandler = handler;
        mSimID = subscriberId;
    }
   
   @Override
   public void onServiceStateChanged(ServiceState serviceState) {
       super.onServiceStateChanged(serviceState);
       int dataState = serviceState.getState();   
       LogUtil.v("serviceState: " + dataState + ", subscriberId: " + mSimID);
       
       // Only STATE_IN_SERVICE counts as in service; out of service, emergency only, power off and
       // any unlisted state all give false.
       switch (dataState) {   
       case ServiceState.STATE_IN_SERVICE:    
           mServiceState = true; 
           break;   
       
       case ServiceState.STATE_OUT_OF_SERVICE: 
       case ServiceState.STATE_EMERGENCY_ONLY :    
       case ServiceState.STATE_POWER_OFF:    
       default:    
           mServiceState = false; 
           break;   
       } 
      
           // arg2 is -1 because it is unused here, and obj is the ServiceState, which the
           // receiving handler casts back to ServiceState.
           Message message = Message.obtain(mHandler, TelephonyInfo.REQUEST_SERVICE_STATE_CHANGED, mSimID, -1, serviceState);
           message.sendToTarget();
   }
   
   @Override
    public void onCallStateChanged(int state, String incomingNumber){
            super.onCallStateChanged(state, incomingNumber);
            LogUtil.v("state: " + state + ", incomingNumber: " + incomingNumber);
            
            // arg2 carries the call state and obj the incoming number, which the handler casts
            // back to String.
            Message message = Message.obtain(mHandler, TelephonyInfo.REQUEST_CALL_STATE_CHANGED, mSimID, state, incomingNumber);
            message.sendToTarget();
    
    }
   
   /**  
    * get SIM ID  
    * @return  
    */   
   int getSimID() {    
       return mSimID; 
   }
   
   /**  
    * get ServiceState   
    * true: in service   
    * @return  
    */   
   Boolean getServiceState() {    
       // Null until the first onServiceStateChanged call, so a caller that unboxes it must check
       // for null first.
       return mServiceState; 
   }  

   /**  
    * Get cell info for observed SIM.  
    * @return  
    */  
   LocationServiceCellInfo getMCellInfo() {    
       return mCellInfo; 
   }   
}
