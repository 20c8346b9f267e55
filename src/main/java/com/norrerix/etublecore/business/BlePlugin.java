/*
 * Base for SDK plugins that run named actions and return results either through a callback context
 * or a hand-off queue. The final three-argument execute stores the caller's BleCallbackCtx and its
 * callback, then runs the subclass's execute; without a callback, setResult pushes into
 * resultQueue from a pool task while getResult blocks on another pool task for up to 5000 ms.
 * Those fields belong to the instance, so each execute replaces the previous call's context.
 */
package com.norrerix.etublecore.business;

import android.content.Context;

import com.norrerix.etublecore.CoreApiProxy;
import com.norrerix.etublecore.framework.PluginArgs;
import com.norrerix.etublecore.framework.PluginCallbackCtx;
import com.norrerix.etublecore.framework.SdkPlugin;

import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;

import org.json.JSONObject;
import org.solsavia.components.logger.LogUtil;

/**
 * plugin base.
 * 
 * @see {@linkplain SdkPlugin}
 */
public abstract class BlePlugin extends SdkPlugin {
    
    /**
     * Fair SynchronousQueue with no capacity: a value passes only when a pusher and a puller meet,
     * so setResult and getResult must pair up within the wait.
     */
    SynchronousQueue<Object> resultQueue = new SynchronousQueue<Object>(true);
    
    private BleCallbackCtx callbackCtx;
    private Object callback;
    
    protected BlePlugin() {
    
    }
    
    public String getVersion() {
        return null;
    }
    
    protected void attach(Context context) {
        LogUtil.i("call attach " + this + " ,context: " + context);
    }
    
    protected void initialize() {
        LogUtil.i("call initialize " + this);
    }

    /**
     * Runs only when framework is a CoreApiProxy: release comes first, then the state from
     * get_ble_state decides whether se_power with arg0 0 and disconnect are run. Any exception,
     * including a null state failing to unbox, ends the teardown silently.
     */
    public void onDestroy() {
        if (framework instanceof CoreApiProxy) {
            release();
            
            try {
                Object obj = execute("get_ble_state", null);
                boolean connState = (Boolean) obj;
                LogUtil.v("connState: " + connState);
                
                if (((CoreApiProxy) framework).needRelease() && connState) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("arg0", 0);
                    execute("se_power", new PluginArgs(jsonObj));
                    
                    execute("disconnect", null);
                }
            } catch (Exception e) {
                // ignore it.
            }
        }
    }
    
    public void onPause() {
    
    }
    
    public void onResume() {
    
    }
    
    public void onStart() {
    
    }
    
    public void onStop() {
    
    }
    
    public void onSaveInstanceState() {
    
    }
    
    protected abstract Object execute(String action, PluginArgs pArgs) throws Exception;
    
    protected abstract void release();
    
    /**
     * ctx must be a BleCallbackCtx, or the cast throws before the try. If the subclass throws,
     * setResult(null) frees a waiting reader or tells the callback, and null is returned.
     */
    protected final Object execute(String action, PluginArgs pArgs, PluginCallbackCtx ctx) {
        Object result = null;
        callbackCtx = (BleCallbackCtx) ctx;
        callback = callbackCtx.getCallback();
        try {
            result = execute(action, pArgs);
        } catch (Exception e) {
            setResult(null);
        }
        return result;
    }
    
    protected String getBleDeviceList() {
        String bleDeviceList = null;
        try {
            bleDeviceList = getEntry().getDevice().toUpperCase(Locale.getDefault());
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return bleDeviceList;
    }
    
    /**
     * With a callback set it returns null at once; in queue mode a timeout or interruption also
     * gives null, with the exception logged in full only in test mode.
     */
    protected Object getResult() {
        if (callback == null) {
            try {
                return pullSyncQueue();
            } catch (Exception e) {
                if (framework.inTestMode()) {
                    LogUtil.e(e);
                } else {
                    LogUtil.w(e.toString());
                }
            }
        }
        return null;
    }
    
    protected void setResult(Object result) {
        if (callback == null) {
            pushSyncQueue(result);
        } else {
            callbackCtx.onResponse(result);
        }
    }
    
    protected final void pushSyncQueue(final Object value) {
        framework.getThreadPool().execute(new PushSyncQueueTask(this, value));
    }
    
    protected final Object pullSyncQueue() throws InterruptedException, ExecutionException {
        return pullSyncQueue(5000);
    }
    
    protected final Object pullSyncQueue(final int timeout) throws InterruptedException,
                                                           ExecutionException {
        Future<Object> f = framework.getThreadPool()
                                .submit(new PullSyncQueueTask(this, timeout));
        return f.get();
    }

}
