package com.norrerix.etublecore;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.telephony.PhoneStateListener;

import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.telephony.TelephonyUtility;
import org.solsavia.components.telephony.TelephonyUtilityImpl;
import org.solsavia.components.xml.SdkVerXmlParser;

/**
 * Core service shared by the apps that carry this SDK: they bind it through IEtuBleCoreService,
 * register callbacks and hear call-state changes from it.
 */
public class EtuBleCoreService extends Service {

    /**
     * Broadcast action for call-state changes; registerCallback sets it per client package.
     */
    static String callStateAction = "com.norrerix.etublecore.LISTEN_CALL_STATE";

    /**
     * Static, so one handler serves the process. startWorkHandler re-points it at the newest
     * service instance.
     */
    static Handler workHandler;

    /**
     * Created once and reused by later service instances.
     */
    private static HandlerThread workThread;

    boolean locked;
    int state;
    String packageName;
    /**
     * RemoteCallbackList drops a client's callback by itself when that client's process dies.
     */
    final RemoteCallbackList<IEtuBleCoreCallback> callbacks = new RemoteCallbackList<IEtuBleCoreCallback>();
    SdkVerXmlParser sdkConfig;

    private BleMonitorReceiver monitorReceiver;
    private final CallStateReceiver callStateReceiver = new CallStateReceiver();
    private TelephonyUtility telephonyUtility;

    @Override
    public void onCreate() {
        super.onCreate();
        // Has to run before registerHandler below, so telephony messages go to this instance's
        // handler.
        startWorkHandler(this);
        sdkConfig = new SdkVerXmlParser(this);
        monitorReceiver = new BleMonitorReceiver(this);
        registerReceiver(monitorReceiver, new IntentFilter("action_ble_monitor_task"));
        // Hears the call-state broadcasts sent to this app's own clients.
        IntentFilter callState = new IntentFilter(getPackageName() + ".com.norrerix.etublecore.LISTEN_CALL_STATE");
        callState.addCategory("android.intent.category.LISTEN_CALL_STATE");
        registerReceiver(callStateReceiver, callState);
        // Call-state changes of every SIM reach the work handler as message 4097.
        telephonyUtility = TelephonyUtilityImpl.getInstance(this);
        telephonyUtility.getTelephonyInfo().registerHandler(workHandler, 4097);
        telephonyUtility.registerListener(PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("intent: " + intent);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A newer SDK asks an older copy to stop with the command -1.
        if (intent != null && intent.getIntExtra("command", 0) == -1) {
            // The startId travels in arg1 of message -1.
            workHandler.obtainMessage(-1, startId, 0).sendToTarget();
        }
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        telephonyUtility.unregisterListener();
        telephonyUtility.getTelephonyInfo().unregisterHandler(workHandler);
        unregisterReceiver(monitorReceiver);
        unregisterReceiver(callStateReceiver);
        // Clients restart their own copy when this one goes away.
        Bundle killed = new Bundle();
        killed.putInt("killed", 1);
        notifyCallbacks(killed);
        callbacks.kill();
        super.onDestroy();
    }

    /**
     * Makes the work thread and its handler for this service.
     */
    static synchronized void startWorkHandler(EtuBleCoreService service) {
        if (workThread == null) {
            workThread = new HandlerThread("core_service_worker");
            workThread.start();
        }
        // The cast holds because only this method assigns workHandler.
        if (workHandler == null || ((ServiceHandler) workHandler).service != service) {
            workHandler = new ServiceHandler(service, workThread.getLooper());
        }
    }

    /**
     * Asks the work handler to refresh the service state.
     */
    static void requestRefreshState() {
        // workHandler is null until onCreate has run once in this process.
        workHandler.sendEmptyMessage(4096);
    }

    /**
     * The state is the number of clients with a registered callback.
     */
    void refreshState(int previousState) {
        // Counts only live registrations. With two clients where one has died, the state is 1.
        state = callbacks.getRegisteredCallbackCount();
        LogUtil.d("state: %d -> %d, locked: %b", previousState, state, locked);
    }

    void handleMonitorTask() {
        LogUtil.d("monitor task, package: " + packageName);
    }

    /**
     * Sends the response to every registered callback; a dead client is skipped.
     */
    synchronized void notifyCallbacks(Bundle response) {
        int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    // A failure in one client does not stop delivery to the rest.
                    callbacks.getBroadcastItem(i).onResponse(response);
                } catch (Exception e) {
                    LogUtil.v("onResponse error: " + e);
                }
            }
        } finally {
            // Must always run; otherwise the next beginBroadcast throws.
            callbacks.finishBroadcast();
        }
    }
}
