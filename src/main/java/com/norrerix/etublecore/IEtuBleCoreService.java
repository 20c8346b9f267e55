/*
 * A Binder contract for the core service: callers register callbacks, exchange the SDK version,
 * name their package, toggle a lock and pass Bundles to execute or dispatchResponse. The Stub maps
 * transaction codes 1 to 8 onto those methods. For each one it checks the interface token, reads
 * the arguments in a fixed layout and writes an exception header to the reply. Remote binders are
 * wrapped in ServiceProxy, which must use the same codes and layout.
 */
package com.norrerix.etublecore;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEtuBleCoreService extends IInterface {

    void dispatchResponse(Bundle data) throws RemoteException;

    void execute(Bundle data) throws RemoteException;

    String getSdkVersion() throws RemoteException;

    void lock(boolean isLocked) throws RemoteException;

    void registerCallback(IEtuBleCoreCallback callback) throws RemoteException;

    void setPackage(String packageName) throws RemoteException;

    void setSdkVersion(String version) throws RemoteException;

    void unregisterCallback(IEtuBleCoreCallback callback) throws RemoteException;

    /**
     * com.norrerix.etublecore.IEtuBleCoreService 负责通信的核心接口。
     */
    abstract class Stub extends Binder implements IEtuBleCoreService {

        public Stub() {
            // Makes queryLocalInterface return this Stub, so asInterface skips the proxy for
            // in-process callers.
            this.attachInterface(this, "com.norrerix.etublecore.IEtuBleCoreService");
        }

        /**
         * Cast an IBinder object into an com.norrerix.etublecore.IEtuBleCoreService
         * interface, generating a proxy if needed.
         */
        public static IEtuBleCoreService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder
                        .queryLocalInterface("com.norrerix.etublecore.IEtuBleCoreService");
                return localInterface instanceof IEtuBleCoreService ? (IEtuBleCoreService) localInterface
                        : new ServiceProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Shared by codes 7 and 8; it stays null when the presence flag is 0, which is how a
            // null Bundle arrives.
            Bundle bundle = null;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.norrerix.etublecore.IEtuBleCoreService");
                    return true;
                // Code 1 turns the caller's callback binder into an interface before registration:
                // a local object, or a CallbackProxy for another process.
                case 1:
                    data.enforceInterface("com.norrerix.etublecore.IEtuBleCoreService");
                    IEtuBleCoreCallback callback = IEtuBleCoreCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.norrerix.etublecore.IEtuBleCoreService");
                    // Code 2 decodes the binder the same way as code 1. For a remote caller
                    // asInterface builds a new CallbackProxy each time, so this is not the same
                    // object that was registered.
                    callback = IEtuBleCoreCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.norrerix.etublecore.IEtuBleCoreService");
                    // Code 3 reads a single string, which may be null.
                    String version = data.readString();
                    this.setSdkVersion(version);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.norrerix.etublecore.IEtuBleCoreService");
                    // Code 4 is the only one with a return value: the string is written after the
                    // no-exception header, in that order.
                    version = this.getSdkVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                case 5:
                    data.enforceInterface("com.norrerix.etublecore.IEtuBleCoreService");
                    String packageName = data.readString();
                    this.setPackage(packageName);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.norrerix.etublecore.IEtuBleCoreService");
                    // The boolean travels as an int; any nonzero value means locked.
                    boolean isLocked = data.readInt() != 0;
                    this.lock(isLocked);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.norrerix.etublecore.IEtuBleCoreService");
                    // Codes 7 and 8 share one layout: a presence int, then the Bundle if the int
                    // is nonzero.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }

                    this.execute(bundle);
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.norrerix.etublecore.IEtuBleCoreService");
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }

                    this.dispatchResponse(bundle);
                    reply.writeNoException();
                    return true;
                // Unknown codes go to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

    }
}
