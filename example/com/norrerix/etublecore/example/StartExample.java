/*
 * Runs an end-to-end walk-through under Robolectric: it prints the app built from the manifest,
 * creates a host Activity, initializes the SDK through BleBizProxy, then registers and starts the
 * PAPA plugin, scans, connects and reads the XrzBand. Each asynchronous answer lands in an
 * AtomicReference that waitFor polls while pumping the main looper. The order matters: plugins are
 * attached and started before the Activity is started and resumed, and the scan is running before
 * the band advertises.
 */
package com.norrerix.etublecore.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norrerix.etublecore.BleDevice;
import com.norrerix.etublecore.CoreFramework;
import com.norrerix.etublecore.business.BleBizProxy;
import com.norrerix.etublecore.business.OnBleRespListener2;
import com.norrerix.etublecore.business.RespBean;
import com.norrerix.etublecore.framework.IFramework;
import com.norrerix.etublecore.framework.IPluginType;
import com.norrerix.etublecore.framework.PluginEntry;
import com.norrerix.etublecore.sdk.XRZSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.XrzBand;

/**
 * The start: Android (Robolectric) creates the app from the manifest, a plain Activity, the host
 * app's screen, initializes the SDK, then scans, connects and reads the stand-in band.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("app: " + RuntimeEnvironment.getApplication().getClass().getName()
                + " created from the manifest of " + RuntimeEnvironment.getApplication().getPackageName());
        XrzBand band = new XrzBand("C8:0F:10:00:00:0E", "PAPA");

        // Only create() runs here; start and resume come after the plugins have started up.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        BleBizProxy biz = new BleBizProxy();
        biz.initialize(host.get(), false);
        IFramework sdk = CoreFramework.getInstance().getProxy();
        System.out.println("SDK " + sdk.getVersion() + " initialized, test mode: " + sdk.inTestMode()
                + ", uid: " + sdk.getUid());
        // Printed before the manual registration below, so the output shows the entries that were
        // loaded on their own.
        System.out.println("plugins from the hidden list: " + sdk.getPluginManager().getEntries());

        // The plugin list is a hidden asset: the XRZ plugin's entry is registered here.
        PluginEntry entry = new PluginEntry("", XRZSdk.class.getName(), "PAPA,PAPA-BS", true, IPluginType.PAPA);
        // put is keyed by IPluginType.PAPA, so it replaces any entry already stored under that
        // type.
        sdk.getPluginManager().getEntries().put(IPluginType.PAPA, entry);
        sdk.getPluginManager().attachPlugins(host.get());
        sdk.getPluginManager().startupPlugins();
        host.start().resume();
        biz.attachPlugin(entry);

        final AtomicReference<List<BleDevice>> found = new AtomicReference<List<BleDevice>>();
        // If bean.result arrives as null, found stays null and waitFor keeps waiting until its
        // deadline.
        biz.startScanDevice(2, null, new OnBleRespListener2<RespBean<List<BleDevice>>>() {
            @Override
            public void onResponse(RespBean<List<BleDevice>> bean) {
                found.set(bean.result);
            }
        });
        band.advertise(-50);
        waitFor(found);
        System.out.println("found: " + found.get());

        final AtomicReference<Boolean> connected = new AtomicReference<Boolean>();
        // get(0) throws when the scan never answered (found holds null) or answered with an empty
        // list.
        biz.connDevice(found.get().get(0).getDeviceMac(), 30, new OnBleRespListener2<RespBean<Boolean>>() {
            @Override
            public void onResponse(RespBean<Boolean> bean) {
                connected.set(bean.result);
            }
        });
        // A false result also ends the wait, because only null counts as no answer.
        waitFor(connected);
        System.out.println("connected: " + connected.get() + ", battery: " + biz.getDeviceBattery()
                + "%, firmware: " + biz.getFirmwareVer() + ", steps today: " + biz.getSportData(0).steps);

        host.pause().stop().destroy();
        // After destroy, a null plugin manager shows that the SDK tore itself down with the host
        // screen.
        System.out.println("host screen destroyed, SDK ended: " + (sdk.getPluginManager() == null));
    }

    /** Runs the main looper, and with it the SDK's timers, until the answer is there. */
    private static void waitFor(AtomicReference<?> answer) throws InterruptedException {
        // The deadline is wall-clock time: at most about 1000 passes of 20 ms sleep, each
        // advancing the looper's clock by 100 ms. On timeout the method returns quietly with null
        // still in the reference.
        long deadline = System.currentTimeMillis() + 20000;
        while (answer.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only advances the looper's clock, so the real sleep gives threads other than
            // the main looper time to run.
            Thread.sleep(20);
        }
    }
}
