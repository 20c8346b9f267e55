/*
 * Exercises BleUtils, BleAnalyze and the services they start against an XrzBand object under
 * Robolectric. Each test gets a fresh band and a fresh BleUtils whose listener records scan hits,
 * connection states and the key-value maps parsed from replies. Assertions read the newest map
 * through last(). Connection is awaited by pumping the main looper until a state appears, while
 * command replies are checked right after each call. Other tests feed raw frames straight to
 * BleAnalyze and run the DFU service from OTAService against the band's bootloader. A last test
 * checks the band's own OTA commands against package length and CRC.
 */
package com.veltedor.leve.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.veltedor.lib.ota.OTAService;
import com.veltedor.lib.service.FileUtils;
import com.veltedor.lib.service.HostMonitor;
import com.veltedor.lib.utils.CallBackDataListener;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.dfu.DfuSettingsConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.XrzBand;

/**
 * X1-X4: the XRZ band stack against the stand-in band.
 */
@RunWith(RobolectricTestRunner.class)
public class XrzStackTest {

    static final String MAC = "C8:0F:10:00:00:0E";

    /** What the stack tells its listener. */
    static class Listener implements CallBackDataListener {
        /**
         * The lists are wrapped as synchronized lists so callback threads and the test thread can
         * add to and read them together.
         */
        final List<BluetoothDevice> found = Collections.synchronizedList(new ArrayList<BluetoothDevice>());
        final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
        final List<Map<String, String>> data = Collections.synchronizedList(new ArrayList<Map<String, String>>());

        @Override public void getDeviceForScan(BluetoothDevice device, int rssi) { found.add(device); }
        /**
         * RSSI updates are ignored; no assertion here reads them.
         */
        @Override public void getBluetoothRSSI(int state, int rssi) { }
        @Override public void getBluetoothData(Map<String, String> map) { data.add(map); }
        @Override public void getBluetoothConnectState(int state) { states.add(state); }

        /**
         * Returns the most recent map. On an empty list it throws IndexOutOfBoundsException;
         * otherwise a command that produced no map would leave the previous one here.
         */
        Map<String, String> last() {
            return data.get(data.size() - 1);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();
    private XrzBand band;
    private BleUtils utils;

    @Before
    public void setUp() {
        band = new XrzBand(MAC, "PAPA-BS");
        // FileUtils keeps its context in a static field, set here before BleUtils is constructed.
        FileUtils.mContext = app;
        utils = new BleUtils(app);
        utils.setCallBackDataListener(listener);
    }

    /** Runs the main looper until the listener reports the state. */
    static void awaitState(List<Integer> states, int state) throws InterruptedException {
        // Polls for up to 15 seconds. Each round advances the looper clock 100 ms and sleeps 20 ms
        // of real time so work on other threads can post back.
        long deadline = System.currentTimeMillis() + 15000;
        while (!states.contains(state) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The message lists every state seen, so a timeout shows what did arrive.
        assertTrue("state " + state + " in " + states, states.contains(state));
    }

    private void connect() throws InterruptedException {
        // States from earlier steps are cleared so an old 1 cannot satisfy this wait.
        listener.states.clear();
        assertTrue(utils.connectDevice(MAC));
        // The tests wait for 1 after connecting, 0 after a disconnect and 3 after a reconnect; a
        // drop reports 2.
        awaitState(listener.states, 1);
        assertTrue(utils.getBleState());
    }

    @Test
    public void scanFindsTheAdvertisingBand() {
        utils.starScan();
        band.advertise(-48);
        // Two seconds of looper time let the scan callback be delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MAC, listener.found.get(0).getAddress());
        assertEquals("PAPA-BS", listener.found.get(0).getName());

        utils.stopScan();
        // The count after stopScan is the baseline, and a second advertisement must not raise it.
        int found = listener.found.size();
        band.advertise(-48);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(found, listener.found.size());
    }

    @Test
    public void connectDisconnectAndReconnectAfterADrop() throws Exception {
        connect();
        // The connected address is kept in the Address preferences; a disconnect sets it to an
        // empty string rather than removing the key.
        assertEquals(MAC, app.getSharedPreferences("Address", 0).getString("address", null));

        utils.disconnectDevice();
        awaitState(listener.states, 0);
        assertFalse(utils.getBleState());
        assertEquals("", app.getSharedPreferences("Address", 0).getString("address", null));

        // The monitor service that BleUtils starts keeps the link: a drop is reconnected.
        connect();
        // BleUtils asked for HostMonitor to be started, and Robolectric only records that, so the
        // service is built by hand from the recorded intent.
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(HostMonitor.class.getName(), monitor.getComponent().getClassName());
        ServiceController<HostMonitor> service = Robolectric.buildService(HostMonitor.class, monitor).create();
        listener.states.clear();
        // The drop is reported as state 2 before the looper runs, so it is the first entry after
        // the clear.
        band.drop();
        assertEquals(Integer.valueOf(2), listener.states.get(0));
        assertTrue(utils.getReconnectFlag());
        // The monitor keeps the phone awake while it looks for the band again.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        band.advertise(-60);
        // Waits for state 3, which arrives after the band advertises again.
        awaitState(listener.states, 3);
        assertTrue(utils.getBleState());
        service.destroy();
        // Destroying the monitor releases its wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void everyCommandFamilyComesBackWithTheBandsValues() throws Exception {
        // Band values are set before connecting so later replies carry them: hour 8's steps, the
        // first two sleep slots and one heart record.
        band.hourlySteps[8] = 1200;
        band.sleepSlots[0] = 0;
        band.sleepSlots[1] = 2;
        band.heartRecords.add(new int[]{2026, 12, 11, 21, 5, 9, 68});
        connect();

        // The device time is read before setSyncTime, so it shows the band's own clock; the sync
        // then writes the phone's year into band.time[0].
        utils.getDeviceTime();
        assertEquals("2026-12-12 8:30:15", listener.last().get("time"));
        utils.setSyncTime();
        assertEquals("Success", listener.last().get("result"));
        // Date.getYear counts from 1900, hence the added 1900.
        assertEquals(new Date().getYear() + 1900, band.time[0]);
        utils.getDeviceInfo();
        assertEquals("1.2.3", listener.last().get("version"));
        utils.getDeviceBattery();
        assertEquals("80", listener.last().get("level"));
        // Only the first and last arguments are checked on read-back, as height and age.
        utils.setPersionInfo(180, 75, 1, 65, 85, 105, 31);
        utils.getPersionInfo();
        assertEquals("180", listener.last().get("height"));
        assertEquals("31", listener.last().get("age"));
        utils.setSportTarget(12000);
        utils.getSportTarget();
        assertEquals("12000", listener.last().get("target"));
        // Day 1's record; its date is checked against yesterday below.
        utils.getSportData(1);
        Map<String, String> sport = listener.last();
        assertEquals("5000", sport.get("steps"));
        assertEquals("3200", sport.get("distance"));
        assertEquals("500", sport.get("run"));
        // The band's clock was just synced, so day 1 is yesterday.
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_YEAR, -1);
        // The pattern y-M-d has no zero padding, matching the date string the stack reports.
        assertEquals(new java.text.SimpleDateFormat("y-M-d").format(yesterday.getTime()), sport.get("date"));
        utils.getOneHourSportData(0);
        // oneHourSepts is a space-separated list indexed by hour, so index 8 holds the steps set
        // above.
        assertEquals("1200", listener.last().get("oneHourSepts").split(" ")[8]);
        utils.getSleepData(0);
        // Slots 0 and 2 lead the space-separated sleep string.
        assertTrue(listener.last().get("sleepData").startsWith("0 2 0 0 "));
        utils.getHeart();
        // Heart records come back under numbered keys, date0 and value0 for the first; the value
        // is zero-padded to four digits.
        assertEquals("2026-12-11 21:5:9", listener.last().get("date0"));
        assertEquals("0068", listener.last().get("value0"));
        utils.testHeart();
        assertEquals("72", listener.last().get("value"));
        // The week mask 0x41 is read back in decimal as 65, and hour 6 and minute 45 as plain
        // numbers.
        utils.setAlarm(1, 1, 0x41, 6, 45);
        utils.getAlarm();
        assertEquals("6", listener.last().get("twoAlarmHour"));
        assertEquals("45", listener.last().get("twoAlarmMinutes"));
        assertEquals("65", listener.last().get("twoAlarmWeek"));
        utils.setSwitchStateN056(0, 1, 0, 1, 0, 0, 1);
        utils.getSwitchStateN056();
        assertEquals("1", listener.last().get("smsSwitch"));
        assertEquals("1", listener.last().get("sedentary"));
        // The week mask 0x3E is read back as its binary digits, 111110, with no leading zeros.
        // Hour 8 and minute 30 join as 8:30, unpadded.
        utils.setSentaryRemind(0x3E, 45, 8, 30, 17, 45);
        utils.getSentaryRemind();
        assertEquals("111110", listener.last().get("week"));
        assertEquals("8:30", listener.last().get("starttime"));
        // setRemind and setCallState are recognized by their head field, and the call state also
        // reports Success.
        utils.setRemind(1, "Hi");
        assertEquals("setRemind", listener.last().get("head"));
        utils.setCallState(1, "Li");
        assertEquals("setCallState", listener.last().get("head"));
        assertEquals("Success", listener.last().get("result"));
        utils.getWathcZone();
        assertEquals("001025", listener.last().get("zone"));
        utils.getProductionDate();
        assertEquals("2025-6-1", listener.last().get("time"));
        assertEquals(android.os.Build.VERSION.SDK_INT, BaseUtils.getAndroidSDKVersion());

        // With the band's reply status set to 1, the next battery reply reports Fail instead of a
        // level.
        band.status = 1;
        utils.getDeviceBattery();
        assertEquals("Fail", listener.last().get("result"));

        // A command whose head is not in this build reaches no band.
        int sent = band.commands.size();
        utils.SendAPDU(new byte[]{0x00, (byte) 0xA4});
        assertEquals(sent, band.commands.size());
    }

    @Test
    public void malformedRepliesReachNoListener() {
        // The length field says 12, the frame has 11 bytes; a wrong mark; too short.
        BleAnalyze.dataAnalysis(new byte[]{(byte) 0x8A, (byte) 0xFF, 0, 12, (byte) 0xC7, 0x05, 0, 0, 0, 80, 0});
        BleAnalyze.dataAnalysis(new byte[]{(byte) 0x8B, (byte) 0xFF, 0, 12, (byte) 0xC7, 0x05, 0, 0, 0, 80, 0, 0});
        BleAnalyze.dataAnalysis(new byte[]{(byte) 0x8A, (byte) 0xFF, 0, 10, (byte) 0xC7, 0x05, 0, 0, 0, 80});
        assertTrue(listener.data.isEmpty());

        // The well-formed frame, twelve bytes with a matching length, is parsed into a battery
        // level.
        BleAnalyze.dataAnalysis(new byte[]{(byte) 0x8A, (byte) 0xFF, 0, 12, (byte) 0xC7, 0x05, 0, 0, 0, 80, 0, 0});
        assertEquals("80", listener.last().get("level"));

        // A balance-set reply with a failure status and no payload reports the failure.
        BleUtils.balanceCardType = 2;
        // balanceCardType, a static field, was set just above and decides how this reply is read.
        BleAnalyze.dataAnalysis(new byte[]{(byte) 0x8A, (byte) 0xFF, 0, 11, 0x5E, (byte) 0xDC, 0, 0, 0, 1, 0});
        assertEquals("SESetQueryRecond", listener.last().get("head"));
        assertEquals("Fail", listener.last().get("result"));
    }

    @Test
    public void firmwareUpdateRunsTheDfuServiceAgainstTheBandsBootloader() throws Exception {
        // A fixed seed makes the 1000-byte image the same on every run.
        byte[] image = new byte[1000];
        new Random(7).nextBytes(image);
        // The init packet goes into application.dat beside the image in application.bin; both are
        // later compared byte for byte with what the bootloader received.
        byte[] init = {1, 0, 2, 0, 3, 0, 0, 0, 1, 0, (byte) 0xFE, (byte) 0xFF, 0x12, 0x34};
        File zip = new File(Environment.getExternalStorageDirectory(), "btlinker_w/xju.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("application.bin"));
            out.write(image);
            out.putNextEntry(new ZipEntry("application.dat"));
            out.write(init);
        }
        // The host's dfu setting for packet receipt notifications, which Android 6 and later leave off.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(DfuSettingsConstants.SETTINGS_PACKET_RECEIPT_NOTIFICATION_ENABLED, true).commit();
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // The listener is registered before the service starts so no event is missed; errors are
        // recorded by their message.
        DfuServiceListenerHelper.registerProgressListener(app, new DfuProgressListenerAdapter() {
            @Override public void onDfuCompleted(String address) { events.add("completed " + address); }
            @Override public void onError(String address, int error, int type, String message) { events.add(message); }
        });

        utils.startOTA(app, MAC);
        Intent ota = shadowOf(app).getNextStartedService();
        // Other services may have been started first, so recorded intents are skipped until
        // OTAService's appears.
        while (!OTAService.class.getName().equals(ota.getComponent().getClassName())) {
            ota = shadowOf(app).getNextStartedService();
        }
        // The service is created and given one start command by hand, since Robolectric only
        // records the start.
        Robolectric.buildService(OTAService.class, ota).create().startCommand(0, 1);
        // Waits up to 30 seconds for the first event, advancing the looper 100 ms per round.
        long deadline = System.currentTimeMillis() + 30000;
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Completion is reported for the bootloader's address, whose last byte is one higher than
        // the band's.
        assertEquals(Collections.singletonList("completed C8:0F:10:00:00:0F"), events);
        assertArrayEquals(init, band.bootloader.initPacket.toByteArray());
        assertArrayEquals(image, band.bootloader.image.toByteArray());
    }

    @Test
    public void bandOtaCommandsSucceedOnlyWhenLengthAndCrcMatchThePackages() throws Exception {
        // This file's CRC-16 is 0x01B5: its hex form starts with a zero.
        byte[] file = new byte[44];
        // The 44 bytes are later sent as packages of 16, 16 and 12 bytes.
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 7);
        }
        File path = new File(app.getFilesDir(), "band.bin");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(file);
        }
        connect();
        // A file that can't be read sends nothing.
        int sent = band.commands.size();
        utils.initOTA(new File(app.getFilesDir(), "missing.bin").getPath());
        assertEquals(sent, band.commands.size());
        // setDUF is acknowledged by its head only; no result is checked.
        utils.setDUF();
        assertEquals("setDUF", listener.last().get("head"));
        // initOTA on a readable file reports Success, and its length and CRC are what startOTA
        // later checks against.
        utils.initOTA(path.getPath());
        assertEquals("Success", listener.last().get("result"));
        utils.sendOtaPackage(0, Arrays.copyOfRange(file, 0, 16));
        utils.sendOtaPackage(1, Arrays.copyOfRange(file, 16, 32));
        // Only two of the three packages have been sent, 32 of 44 bytes, so startOTA fails.
        utils.startOTA();
        assertEquals("startOTA", listener.last().get("head"));
        assertEquals("Fail", listener.last().get("result"));

        // Flipping the lowest bit of the last byte keeps the length right but changes the CRC, so
        // the start fails again.
        file[43] ^= 1;
        utils.sendOtaPackage(2, Arrays.copyOfRange(file, 32, 44));
        utils.startOTA();
        assertEquals("Fail", listener.last().get("result"));

        // Restoring the bit and resending package 2 replaces the bad copy; with all 44 bytes
        // matching the file's CRC, the start succeeds.
        file[43] ^= 1;
        utils.sendOtaPackage(2, Arrays.copyOfRange(file, 32, 44));
        utils.startOTA();
        assertEquals("startOTA", listener.last().get("head"));
        assertEquals("Success", listener.last().get("result"));
    }
}
