/*
 * A Binder interface with a single onResponse(Bundle) call, which the Stub unmarshals from
 * transaction code 1. asInterface returns the local object when the binder lives in this process
 * and wraps remote binders in a CallbackProxy.
 */
package com.norrerix.etublecore;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEtuBleCoreCallback extends IInterface {

    void onResponse(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IEtuBleCoreCallback {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so in-process
            // callers skip marshalling.
            this.attachInterface(this, "com.norrerix.etublecore.IEtuBleCoreCallback");

        }

        public static IEtuBleCoreCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.norrerix.etublecore.IEtuBleCoreCallback");
                return localInterface instanceof IEtuBleCoreCallback ? (IEtuBleCoreCallback) localInterface : new CallbackProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.norrerix.etublecore.IEtuBleCoreCallback");
                    return true;
                case 1:
                    data.enforceInterface("com.norrerix.etublecore.IEtuBleCoreCallback");
                    Bundle bundle = null;
                    // An int flag precedes the Bundle: 0 means the sender passed null, and any
                    // other value means a Bundle follows.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }

                    this.onResponse(bundle);
                    // The reply carries only the no-exception header, since onResponse returns
                    // nothing.
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

    }
}
