/*
 * An Application that, after the normal onCreate, runs EtuBleProxy.attach on itself.
 */
package com.norrerix.etublecore;

import android.app.Application;

public class CoreApp extends Application {

    @Override
    public void onCreate() {

        super.onCreate();

        EtuBleProxy.attach(this);
    }

}
