package com.norrerix.etublecore.example;

import android.app.Activity;

import com.norrerix.etublecore.CoreFramework;
import com.norrerix.etublecore.framework.IFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Android (Robolectric) creates the app from the manifest, and a plain Activity, the
 * host app's screen, initializes the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        System.out.println("app: " + RuntimeEnvironment.getApplication().getClass().getName()
                + " created from the manifest of " + RuntimeEnvironment.getApplication().getPackageName());

        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        IFramework sdk = CoreFramework.getInstance().getProxy();
        sdk.initialize(host.get());
        host.start().resume();
        System.out.println("SDK " + sdk.getVersion() + " initialized, test mode: " + sdk.inTestMode());
        System.out.println("uid: " + sdk.getUid());
        System.out.println("plugins loaded: " + sdk.getPluginManager().isLoaded()
                + ", entries: " + sdk.getPluginManager().getEntries());
        System.out.println("device report: " + sdk.getLogCollector().getBody());

        host.pause().stop().destroy();
        System.out.println("host screen destroyed, SDK ended: " + (sdk.getPluginManager() == null));
    }
}
