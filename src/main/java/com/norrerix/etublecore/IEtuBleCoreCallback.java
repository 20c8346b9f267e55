package com.norrerix.etublecore;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEtuBleCoreCallback extends IInterface {

    /**
     * The Bundle may be null when the sender flagged that none follows.
     */
    void onResponse(Bundle bundle) throws RemoteException;

}
