package com.norrerix.etublecore;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IEtuBleCoreService: writes each call in the layout IEtuBleCoreService.Stub reads.
 */
final class ServiceProxy implements IEtuBleCoreService {

    private static final String DESCRIPTOR = "com.norrerix.etublecore.IEtuBleCoreService";

    private final IBinder remote;

    ServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends one call; the writer adds the arguments after the interface token.
     */
    private Parcel transact(int code, Object arg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (arg instanceof IEtuBleCoreCallback) {
                data.writeStrongBinder(((IEtuBleCoreCallback) arg).asBinder());
            } else if (arg instanceof String) {
                data.writeString((String) arg);
            } else if (arg instanceof Boolean) {
                data.writeInt((Boolean) arg ? 1 : 0);
            } else if (arg instanceof Bundle) {
                data.writeInt(1);
                ((Bundle) arg).writeToParcel(data, 0);
            } else if (code == 7 || code == 8) {
                data.writeInt(0);
            } else if (code == 1 || code == 2) {
                data.writeStrongBinder(null);
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private void call(int code, Object arg) throws RemoteException {
        transact(code, arg).recycle();
    }

    @Override
    public void registerCallback(IEtuBleCoreCallback callback) throws RemoteException {
        call(1, callback);
    }

    @Override
    public void unregisterCallback(IEtuBleCoreCallback callback) throws RemoteException {
        call(2, callback);
    }

    @Override
    public void setSdkVersion(String version) throws RemoteException {
        call(3, version);
    }

    @Override
    public String getSdkVersion() throws RemoteException {
        Parcel reply = transact(4, null);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setPackage(String packageName) throws RemoteException {
        call(5, packageName);
    }

    @Override
    public void lock(boolean isLocked) throws RemoteException {
        call(6, isLocked);
    }

    @Override
    public void execute(Bundle data) throws RemoteException {
        call(7, data);
    }

    @Override
    public void dispatchResponse(Bundle data) throws RemoteException {
        call(8, data);
    }
}
