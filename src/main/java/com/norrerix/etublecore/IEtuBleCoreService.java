package com.norrerix.etublecore;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The stub maps codes 1 to 8 to register, unregister, setSdkVersion, getSdkVersion, setPackage,
 * lock, execute and dispatchResponse.
 */
public interface IEtuBleCoreService extends IInterface {

    void dispatchResponse(Bundle data) throws RemoteException;

    void execute(Bundle data) throws RemoteException;

    String getSdkVersion() throws RemoteException;

    void lock(boolean isLocked) throws RemoteException;

    void registerCallback(IEtuBleCoreCallback callback) throws RemoteException;

    void setPackage(String packageName) throws RemoteException;

    void setSdkVersion(String version) throws RemoteException;

    void unregisterCallback(IEtuBleCoreCallback callback) throws RemoteException;

}
