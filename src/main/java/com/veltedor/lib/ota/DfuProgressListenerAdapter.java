/*
 * Gives all twelve DfuProgressListener callbacks empty bodies. A caller can subclass it and
 * override only the events it needs, such as progress or completion.
 */
package com.veltedor.lib.ota;

public class DfuProgressListenerAdapter implements DfuProgressListener {
    @Override
    public void onDeviceConnecting(final String deviceAddress) {

    }

    @Override
    public void onDeviceConnected(final String deviceAddress) {

    }

    @Override
    public void onDfuProcessStarting(final String deviceAddress) {

    }

    @Override
    public void onDfuProcessStarted(final String deviceAddress) {

    }

    @Override
    public void onEnablingDfuMode(final String deviceAddress) {

    }

    /**
     * By default, percent, speed and part indexes are ignored; override this method to drive a
     * progress display.
     */
    @Override
    public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {

    }

    @Override
    public void onFirmwareValidating(final String deviceAddress) {

    }

    @Override
    public void onDeviceDisconnecting(final String deviceAddress) {

    }

    @Override
    public void onDeviceDisconnected(final String deviceAddress) {

    }

    @Override
    public void onDfuCompleted(final String deviceAddress) {

    }

    @Override
    public void onDfuAborted(final String deviceAddress) {

    }

    /**
     * Errors are dropped unless a subclass overrides this method, so callers needing failure
     * handling must override it.
     */
    @Override
    public void onError(final String deviceAddress, final int error, final int errorType, final String message) {

    }
}
