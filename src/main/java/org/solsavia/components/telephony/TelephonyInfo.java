/*
 * Collects per-SIM events that CellPhoneStateListener instances post to an internal Handler,
 * tracks which of two SIM slots are in service, and rebroadcasts each event to registered client
 * handlers. The internal handler updates the flags, logs, then calls notifyHandlers, which sends
 * each client a message tagged with the what code that client registered. The per-SIM query
 * methods here return fixed defaults.
 */
package org.solsavia.components.telephony;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.solsavia.components.logger.LogUtil;

public abstract class TelephonyInfo implements TelephonyInfoInterface{
	
    /**
     * Maps each client Handler to the what code its messages get; registering the same Handler
     * again replaces its code, so a Handler receives one message per event.
     */
    private Map<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();

	public void registerHandler(Handler h, int what){
		mHandlers.put(h, Integer.valueOf(what));
	}
	
	public void unregisterHandler(Handler h){
		mHandlers.remove(h);
	}
	
	/**
	 * Both event kinds reach a client under the same what code: args1 is the slot and args2 the
	 * service or call state, while obj is a Boolean for service events and a String for call
	 * events. Any exception during sending is caught and ignored.
	 */
	private void notifyHandlers(int args1, int args2, Object obj){
		try {
			Set<Handler> set = mHandlers.keySet();
			Iterator<Handler> iter = set.iterator();
			while(iter.hasNext()){
				Handler h = iter.next();
				int what = mHandlers.get(h);
				Message message = Message.obtain(h, what, args1, args2, obj);
				LogUtil.v("message: " + message);
				message.sendToTarget();
			}
		} catch (Exception e) {
		}
		
	}

   /**
    * Codes that CellPhoneStateListener posts to getHandler(); any other what makes the internal
    * handler throw IllegalStateException.
    */
   public static final int REQUEST_SERVICE_STATE_CHANGED = 1;    
   public static final int REQUEST_CALL_STATE_CHANGED = 2;  
   
   TelephonyManager tm;
   boolean inServiceSim1;   //SIM 1 in service state.   
   boolean inServiceSim2;    //SIM 2 in service state.    

   /**
    * Bound to the Looper of the constructing thread, so instances must be created on a thread that
    * has a Looper, and every listener message is handled on that thread.
    */
   private Handler handler = new Handler(Looper.myLooper()){
       @Override    
       public void handleMessage(Message msg) {         
           switch(msg.what) {        
               case REQUEST_SERVICE_STATE_CHANGED: { 
            	   int subscriberId = msg.arg1;
                   ServiceState serviceState = (ServiceState) msg.obj;     
                    
                   //get two serviceStates.    
                   if(subscriberId == 0) {  
                       if(serviceState.getState() == ServiceState.STATE_IN_SERVICE) {     
                            inServiceSim1 = true;    
                       }else{      
                            inServiceSim1 = false;    
                       }
                   }
                   // Slot ids other than 0 and 1 update neither flag but are still forwarded to
                   // clients below.
                   if(subscriberId == 1) { 
                       if(serviceState.getState() == ServiceState.STATE_IN_SERVICE) {  
                            inServiceSim2 = true; 
                       }else{      
                            inServiceSim2 = false;   
                       }
                   }
                   // In single-SIM mode only the slot 0 flag is logged.
                   if(isDualSim()) {    
                       LogUtil.v("SIM1 in service: " + inServiceSim1 + ", SIM2 in service: " + inServiceSim2);
                       LogUtil.v("SIM1 ready: " + isSimReady(0) + ", SIM2 ready: " + isSimReady(1));
                   } else {
                       LogUtil.v("SIM in service: " + inServiceSim1);
                       LogUtil.v("SIM ready: " + isSimReady());
                   }
                   // For example, slot 1 coming into service sends clients (1, STATE_IN_SERVICE,
                   // Boolean true).
                   notifyHandlers(subscriberId, serviceState.getState(), 
                		   (serviceState.getState() == ServiceState.STATE_IN_SERVICE));
               }
               break;    

               case REQUEST_CALL_STATE_CHANGED:{
                    int subscriberId = msg.arg1;
                    int state = msg.arg2;
                    String phoneNumber = (String) msg.obj;
                    LogUtil.v("simID: " + subscriberId + ", state: " + state + ", phoneNumber: " + phoneNumber);
                    notifyHandlers(subscriberId, state, phoneNumber);
              }
              break;

              default:        
            	  throw new IllegalStateException("Unknown handle message.");
           }  
       } 
   };

   Handler getHandler() {
       return handler;
   }
   
   TelephonyManager getTelephonyManager(){
   	return tm;
   }
   // Use this for debugging!!!
   public String dump() {
   		return null;
   }

	/**
	 * In this class each per-SIM query returns a fixed default: false, -1 or null.
	 */
	boolean isSimReady(int simID) {
		return false;
	}

	int getPhoneType(int simID) {
		return -1;
	}

	String getImsi(int simID){
		return null;
	}

	String getImei(int simID){
		return null;
	}

	String getIccId(int simID){
		return null;
	}
	
	boolean getRoam(int simID){
		return false;
	}
	String getCountryCode(int simID){
		return null;
	}
	String getSimOperator(int simID){
		return null;
	}
	
	String getPhoneNumber(int simID){
		return null;
	}
}
