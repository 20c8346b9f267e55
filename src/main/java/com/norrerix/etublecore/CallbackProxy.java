/*
 * Marshals IEtuBleCoreCallback.onResponse over a binder: it writes the interface token and the
 * bundle through ServiceProxy.writeBundle, sends transaction code 1, and rethrows any exception
 * the other side wrote into the reply.
 */
package com.norrerix.etublecore;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IEtuBleCoreCallback: writes onResponse in the layout IEtuBleCoreCallback.Stub
 * reads.
 */
final class CallbackProxy implements IEtuBleCoreCallback {

    private final IBinder remote;

    CallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onResponse(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.norrerix.etublecore.IEtuBleCoreCallback");
            ServiceProxy.writeBundle(data, bundle);
            // Flag 0 makes this a two-way call that blocks until the reply is filled.
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
