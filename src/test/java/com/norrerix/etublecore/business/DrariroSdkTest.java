/*
 * Drives BleBizProxy end to end under Robolectric, with DrariroSdk supplying the device side. The
 * proxy is first initialized on a created activity. DrariroSdk is then registered for the
 * WATCHDATA slot, and the plugins are attached and started. Only after that is the activity
 * resumed and the entry attached to the proxy. Each later business call is checked against the
 * values the DrariroBand object holds: scan, connect, sport, sleep, secure-element power and APDU,
 * and disconnect. Asynchronous answers are collected through BleBizProxyTest.Answers, and the main
 * looper is advanced between channel requests so each one starts after the previous busy timer has
 * run out.
 */
package com.norrerix.etublecore.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norrerix.etublecore.BleDevice;
import com.norrerix.etublecore.CoreFramework;
import com.norrerix.etublecore.business.health.BleSleepData;
import com.norrerix.etublecore.business.health.BleSportData;
import com.norrerix.etublecore.framework.IPluginType;
import com.norrerix.etublecore.framework.PluginEntry;
import com.norrerix.etublecore.framework.PluginManager;
import com.norrerix.etublecore.sdk.DrariroSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import standin.DrariroBand;

/**
 * D2: the Drariro band through BleBizProxy with DrariroSdk, behind the plugin list.
 */
@RunWith(RobolectricTestRunner.class)
public class DrariroSdkTest {

    /**
     * Shared by the band object and the connect call, so both refer to the one device.
     */
    static final String MAC = "D4:36:39:00:00:21";

    @Test
    public void businessApiReachesTheDrariroBand() throws Exception {
        DrariroBand band = new DrariroBand(MAC, "DR-07");
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).create();
        BleBizProxy biz = new BleBizProxy();
        biz.initialize(host.get(), false);
        // The plugin list is a hidden asset: DrariroSdk's entry is registered here, under a free type.
        PluginManager plugins = CoreFramework.getInstance().getProxy().getPluginManager();
        // The entry names DrariroSdk by class name and carries the device name the band
        // advertises; it is stored in the map under the same WATCHDATA key it carries.
        PluginEntry entry = new PluginEntry("", DrariroSdk.class.getName(), "DR-07", true, IPluginType.WATCHDATA);
        plugins.getEntries().put(IPluginType.WATCHDATA, entry);
        // Attach and start run before the activity is resumed and before biz.attachPlugin, so the
        // proxy is handed an entry whose plugin has already been started.
        plugins.attachPlugins(host.get());
        plugins.startupPlugins();
        host.start().resume();
        biz.attachPlugin(entry);

        BleBizProxyTest.Answers<List<BleDevice>> scan = new BleBizProxyTest.Answers<List<BleDevice>>();
        // Scanning begins before the band advertises, so the advertisement falls inside the scan
        // and scan.next() yields the first reported list.
        biz.startScanDevice(2, null, scan);
        band.advertise(-50);
        List<BleDevice> found = scan.next();
        assertEquals(MAC, found.get(0).getDeviceMac());
        assertEquals("DR-07", found.get(0).getDeviceName());

        BleBizProxyTest.Answers<Boolean> link = new BleBizProxyTest.Answers<Boolean>();
        // The connect answer arrives through link; the connection state and firmware version are
        // read only after it reports true.
        biz.connDevice(MAC, 15, link);
        assertTrue(link.next());
        assertTrue(biz.getConnState());
        assertEquals("1.0.8", biz.getFirmwareVer());

        // Unlike scan and connect, sport and sleep data come back as return values rather than
        // through an Answers queue.
        BleSportData today = biz.getSportData(0);
        assertEquals(6800, today.steps);
        assertEquals(4700, today.distance);
        assertEquals(210, today.calories);
        // The sport channel is free again after its busy timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The first sleep byte is set before the request, and the detail's opening "12" shows this
        // byte reached the result as hex digits.
        band.sleep[0] = 0x12;
        BleSleepData sleep = biz.getSleepData(0);
        assertTrue(sleep.detail.startsWith("12"));
        // Another idle period frees the channel before the secure-element calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(biz.sePowerOn());
        assertTrue(band.sePowered);
        // sendApdu returns the reply as a hex string, compared here with what the band object
        // answers.
        assertEquals("9000", biz.sendApdu(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00}));
        assertTrue(biz.sePowerOff());
        assertFalse(band.sePowered);

        BleBizProxyTest.Answers<Boolean> off = new BleBizProxyTest.Answers<Boolean>();
        biz.disconnDevice(off);
        assertTrue(off.next());
        assertFalse(biz.getConnState());
        // The activity is taken through its remaining lifecycle so it ends destroyed.
        host.pause().stop().destroy();
    }
}
