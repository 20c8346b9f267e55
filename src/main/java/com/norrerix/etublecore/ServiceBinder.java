/*
 * Binder stub handed to clients of EtuBleCoreService; each call reads or writes that service's
 * shared fields (packageName, locked, callbacks, sdkConfig). Clients must call setPackage before
 * registerCallback, because registration derives the call-state broadcast action from the package
 * name. Bundles passed to dispatchResponse go to every registered callback through
 * notifyCallbacks.
 */
package com.norrerix.etublecore;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.solsavia.components.logger.LogUtil;
import org.solsavia.components.xml.SdkVerXmlParser;

final class ServiceBinder extends IEtuBleCoreService.Stub {

    /**
     * EtuBleCoreService
     */
    final EtuBleCoreService service;

    ServiceBinder(final EtuBleCoreService service) {
        this.service = service;
    }

    @Override
    public final void dispatchResponse(Bundle response) {
        service.notifyCallbacks(response);
    }

    @Override
    public final void execute(Bundle params) {
        LogUtil.d("params: " + params);
    }

    @Override
    public final String getSdkVersion() {
        // Fixed value; setSdkVersion writes to sdkConfig and does not change what this returns.
        return "1.0.4";
    }

    @Override
    public final void lock(boolean lock) {
        // ServiceHandler clears this flag again when it handles the stop message.
        service.locked = lock;
    }

    @Override
    public final void registerCallback(IEtuBleCoreCallback remoteCallback) {
        LogUtil.d("remoteCallback: " + remoteCallback);
        if (remoteCallback != null) {
            service.callbacks.register(remoteCallback);
        }
        // The callback is already registered at this point, so it stays registered even when this
        // exception is thrown.
        if (TextUtils.isEmpty(service.packageName)) {
            throw new IllegalStateException("You must call setPackage method first!");
        }
        // This writes a static field, so the most recent registration sets the action for every
        // ServiceHandler broadcast and for CallStateReceiver. For example, package "a.b" gives
        // "a.b.com.norrerix.etublecore.LISTEN_CALL_STATE".
        EtuBleCoreService.callStateAction = service.packageName + ".com.norrerix.etublecore.LISTEN_CALL_STATE";
    }

    @Override
    public final void setPackage(String packageName) {
        service.packageName = packageName;
    }

    @Override
    public final void setSdkVersion(String version) {
        if (service.sdkConfig != null) {
            // With no stored version, a new XML holding only the version tag is created even if
            // version is empty; otherwise an empty version leaves the stored one unchanged.
            if (TextUtils.isEmpty(service.sdkConfig.getVersion())) {
                Map<String, String> sdkInfoMap = new HashMap<String, String>();
                sdkInfoMap.put(SdkVerXmlParser.TAG_VERSION, version);
                service.sdkConfig.createXml(sdkInfoMap);
            } else if (!TextUtils.isEmpty(version)) {
                service.sdkConfig.setVersion(version);
            }
        }
    }

    @Override
    public final void unregisterCallback(IEtuBleCoreCallback remoteCallback) {
        LogUtil.d("remoteCallback: " + remoteCallback);
        if (remoteCallback != null) {
            service.callbacks.unregister(remoteCallback);
        }
    }
}
