package com.norrerix.etublecore.framework;

import org.solsavia.components.logger.LogUtil;

/**
 * Holds the outcome of one plugin action; only the first result that does not keep the callback
 * finishes it.
 */
public class PluginCallbackCtx {

    protected IFramework framework;

    private String actionId;

    private boolean finished;
    private Object callback;
    private PluginResult result;

    public PluginCallbackCtx(IFramework framework, Object callbackCtx) {
        this(framework, null, callbackCtx);
    }

    public PluginCallbackCtx(IFramework framework, String actionId, Object callbackCtx) {
        this.framework = framework;
        this.actionId = actionId;
        this.callback = callbackCtx;
    }

    /**
     * Stores the result and marks this context finished unless the callback is kept.
     */
    private void sendResult(PluginResult pluginResult) {

        // The same lock as the synchronized getters.
        synchronized (this) {

            // A late result keeps the final one; only a warning is logged.
            if (this.finished) {
                LogUtil.w("Attempted to send a second callback result <%s> was %s", PluginResult.StatusMessages[pluginResult.getStatus()], pluginResult.getMessage());
            } else {
                this.result = pluginResult;
                // The callback is cleared on every result, even one marked keepCallback.
                this.callback = null;
                this.finished = !pluginResult.getKeepCallback();
                if (PluginResult.Status.OK.ordinal() != pluginResult.getStatus()) {
                    LogUtil.d("Plugin callback result <%s> was %s", PluginResult.StatusMessages[pluginResult.getStatus()], pluginResult.getMessage());
                }
            }
        }
    }

    public synchronized String actionId() {
        return this.actionId;
    }

    /**
     * Sets error result of a Plugin.
     */
    public void error(PluginResult.Status status) {
        this.sendResult(new PluginResult(status));
    }

    /**
     * Sets error result of a Plugin.
     */
    public void error(String message) {
        this.sendResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public synchronized Object getCallback() {
        return this.callback;
    }

    public synchronized PluginResult getPluginResult() {
        return this.result;
    }

    public synchronized boolean isFinished() {
        return this.finished;
    }

    /**
     * Not synchronized, unlike getCallback.
     */
    public void setCallback(Object callback) {
        this.callback = callback;
    }

    /**
     * Sets success result of a Plugin.
     */
    public void success() {
        this.sendResult(new PluginResult(PluginResult.Status.OK));
    }
}
