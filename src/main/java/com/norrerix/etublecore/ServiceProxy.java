/*
 * Turns each IEtuBleCoreService call into a binder transaction. request() starts a parcel with the
 * interface token, the method appends its arguments, and transact sends it under one code per
 * method, 1 through 8, then checks the reply's exception header. call frees the reply at once for
 * methods that return nothing, while getSdkVersion reads a string from it before freeing it.
 * transact always recycles the data parcel, so callers must not touch it after sending.
 */
package com.norrerix.etublecore;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IEtuBleCoreService: writes each call in the layout IEtuBleCoreService.Stub reads.
 */
final class ServiceProxy implements IEtuBleCoreService {

    private final IBinder remote;

    ServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private static Parcel request() {
        Parcel data = Parcel.obtain();
        // Every request starts with this token; arguments are written after it.
        data.writeInterfaceToken("com.norrerix.etublecore.IEtuBleCoreService");
        return data;
    }

    /**
     * A leading int tells the stub whether a Bundle follows.
     */
    static void writeBundle(Parcel data, Bundle bundle) {
        // For example, a null bundle adds only the int 0, while a non-null one adds 1 followed by
        // the bundle's own contents.
        if (bundle != null) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    /**
     * Sends the call; the reply is returned after its exception header.
     */
    private Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes the call two-way, so this blocks until the service has replied.
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private void call(int code, Parcel data) throws RemoteException {
        transact(code, data).recycle();
    }

    @Override
    public void registerCallback(IEtuBleCoreCallback callback) throws RemoteException {
        Parcel data = request();
        // A null callback is sent as a null binder, not skipped.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        call(1, data);
    }

    @Override
    public void unregisterCallback(IEtuBleCoreCallback callback) throws RemoteException {
        Parcel data = request();
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        call(2, data);
    }

    @Override
    public void setSdkVersion(String version) throws RemoteException {
        Parcel data = request();
        data.writeString(version);
        call(3, data);
    }

    @Override
    public String getSdkVersion() throws RemoteException {
        // The fresh request goes straight to transact, which recycles it after sending.
        Parcel reply = transact(4, request());
        try {
            // readException has already consumed the header inside transact, so the string is
            // next.
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void setPackage(String packageName) throws RemoteException {
        Parcel data = request();
        data.writeString(packageName);
        call(5, data);
    }

    @Override
    public void lock(boolean isLocked) throws RemoteException {
        Parcel data = request();
        // The boolean travels as an int, 1 or 0.
        data.writeInt(isLocked ? 1 : 0);
        call(6, data);
    }

    @Override
    public void execute(Bundle bundle) throws RemoteException {
        Parcel data = request();
        writeBundle(data, bundle);
        call(7, data);
    }

    @Override
    public void dispatchResponse(Bundle bundle) throws RemoteException {
        Parcel data = request();
        writeBundle(data, bundle);
        call(8, data);
    }
}
