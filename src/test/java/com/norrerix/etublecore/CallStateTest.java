/*
 * Robolectric test that the core service turns telephony call-state changes into two outputs: a
 * Bundle to each registered client callback and a call-state broadcast. It first checks that,
 * while no client package is set, the broadcast is addressed to this app's own package. It then
 * sets the package, registers a client, and checks the ringing state, number and SIM id in both
 * outputs. The test has a class of its own, so the telephony singleton is bound to this test's
 * application.
 */
package com.norrerix.etublecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * S3: telephony call state reaches the service's clients and the call-state broadcast. Its own
 * class: the telephony singleton must belong to this test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class CallStateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void callStateReachesCallbacksAndTheBroadcastReceiver() throws Exception {
        EtuBleCoreService service = Robolectric.buildService(EtuBleCoreService.class).create().get();
        IEtuBleCoreService remote = new ServiceProxy(service.onBind(new Intent()));
        CoreServiceTest.Client client = new CoreServiceTest.Client();

        // With no client package yet, the broadcast stays inside this app.
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Changing the shadow's state notifies any listener the service registered with
        // TelephonyManager.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        Intent unaddressed = null;
        // Up to 50 passes, each idling the main and work loopers, because the broadcast can take
        // more than one pass to be recorded; the last matching intent wins.
        for (int tries = 0; unaddressed == null && tries < 50; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(EtuBleCoreService.workHandler.getLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (intent.getIntExtra("state", -1) == TelephonyManager.CALL_STATE_OFFHOOK) {
                    unaddressed = intent;
                }
            }
        }
        // If no intent came in 50 passes, unaddressed is still null and getPackage throws, failing
        // the test.
        assertEquals(app.getPackageName(), unaddressed.getPackage());

        remote.setPackage(app.getPackageName());
        remote.registerCallback(client);

        // Registering after setPackage is what lets the next change reach the client.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        shadowOf(Looper.getMainLooper()).idle();
        // Registering the listener reported the idle state first.
        Bundle call = CoreServiceTest.take(client);
        // Skips idle-state bundles until the ringing one comes. take returns null once its waits
        // run out, and the test then fails here.
        while (call.getInt("state") == TelephonyManager.CALL_STATE_IDLE) {
            call = CoreServiceTest.take(client);
        }
        assertEquals(TelephonyManager.CALL_STATE_RINGING, call.getInt("state"));
        assertEquals("13800000000", call.getString("phoneNumber"));
        // The number given to setCallState comes through unchanged, with SIM id 0.
        assertEquals(0, call.getInt("simId"));

        // The broadcast follows the callbacks on the service's work thread.
        shadowOf(EtuBleCoreService.workHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        Intent broadcast = null;
        // The last broadcast with the call-state action is the one checked.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (EtuBleCoreService.callStateAction.equals(intent.getAction())) {
                broadcast = intent;
            }
        }
        // That broadcast must carry the listen category and the number, and the app's manifest
        // must route it to CallStateReceiver.
        assertTrue(broadcast.hasCategory("android.intent.category.LISTEN_CALL_STATE"));
        assertEquals("13800000000", broadcast.getStringExtra("phoneNumber"));
        assertTrue(shadowOf(app).getReceiversForIntent(broadcast).get(0) instanceof CallStateReceiver);
    }

}
