/*
 * End-to-end Robolectric test of the band service through its Operator interface, against a
 * DrariroBand whose history, sleep bytes and advertisements the test sets. It scans for a single
 * device and then for a list, connects, and reads sport history plus today's totals. It checks
 * that those rows are stored in the drariro database, then reads sleep data, exchanges SE APDUs,
 * writes part of a buffer and parses a config report. Finally it disconnects and drops a fresh
 * link with an error status. Answers collects each asynchronous reply, and its next() advances the
 * main looper so the service's timers and callbacks run.
 */
package com.drariro.api.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import garrira.BleDevice;
import garrira.BleSleepData;
import garrira.BleSportData;
import garrira.OnRespListener;
import garrira.Operator;
import garrira.RespBean;
import standin.DrariroBand;

/**
 * D1: the Drariro band through garrira.Operator / DrariroService, against the stand-in band.
 */
@RunWith(RobolectricTestRunner.class)
public class DrariroServiceTest {

    /**
     * Address the band advertises, used for every connect and as the key of the stored rows.
     */
    static final String MAC = "D4:36:39:00:00:21";

    /** A listener that keeps every response. */
    static class Answers<T> implements OnRespListener<RespBean<T>> {
        /**
         * Unbounded queue, so replies that come in several beans, such as one sport bean per day,
         * wait in order until next() takes them.
         */
        final BlockingQueue<RespBean<T>> queue = new LinkedBlockingQueue<RespBean<T>>();

        @Override
        public void onResponse(RespBean<T> bean) {
            queue.add(bean);
        }

        /** Runs the main looper, and with it the service's timers, until a response comes. */
        T next() throws InterruptedException {
            // Steps the looper 100 ms at a time for at most 20 s of wall time. idleFor moves the
            // looper clock, so service timers of several seconds pass quickly.
            long deadline = System.currentTimeMillis() + 20000;
            while (queue.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The short real sleep gives threads other than the main looper time to deliver
                // their replies.
                Thread.sleep(10);
            }
            // If nothing arrived in time, poll returns null and reading result throws, which fails
            // the test.
            return queue.poll().result;
        }
    }

    private static String daysBack(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        // Local calendar date the given number of days ago, in the yyyy-MM-dd form the assertions
        // compare with; daysBack(0) is today.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    @Test
    public void scanConnectSportSleepCardAndDisconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DrariroBand band = new DrariroBand(MAC, "DR-07");
        // One history record; the assertions below read it as yesterday with 9100 steps, distance
        // 6200 and calories 300000.
        band.history.add(new int[]{1, 9100, 6200, 300000});
        Operator band2 = DrariroService.getInstance(app);

        // Stopping before any scan, and a list scan after a single-device scan, both work.
        band2.stopScanDevice(new Answers<Void>());
        Answers<BleDevice> single = new Answers<BleDevice>();
        // Single-device scan: its listener gets one BleDevice, here the band advertising at -55.
        band2.scanningDevice(5, single);
        band.advertise(-55);
        assertEquals(MAC, single.next().getDeviceMac());
        Answers<List<BleDevice>> list = new Answers<List<BleDevice>>();
        // List scan: the listener gets the whole list once the scan ends.
        band2.startScanDevice(2, list);
        band.advertise(-52);
        // A band without the A7 B8 mark is not listed.
        new standin.XrzBand("C8:0F:10:00:00:0E", "PAPA").advertise(-40);
        List<BleDevice> found = list.next();
        // Exactly one entry: the XrzBand advertisement is dropped even though it is stronger, and
        // the band shows the -52 from this scan.
        assertEquals(1, found.size());
        assertEquals("DR-07", found.get(0).getDeviceName());
        assertEquals(-52, found.get(0).getRssi());

        Answers<Boolean> link = new Answers<Boolean>();
        // The Boolean reply is true once the link is up, and getConnState must agree.
        band2.connectDevice(MAC, 15, false, link);
        assertTrue(link.next());
        assertTrue(band2.getConnState());

        Answers<BleSportData> sport = new Answers<BleSportData>();
        // Index 0 yields two beans, oldest first: yesterday's history record, then today's running
        // totals of 6800, 4700 and 210000 as reported by the band.
        band2.getSportData(0, sport);
        BleSportData yesterday = sport.next();
        assertEquals(daysBack(1), yesterday.getDate());
        assertEquals(9100, yesterday.getSteps());
        assertEquals(6200, yesterday.getDistance());
        assertEquals(300000, yesterday.getCalories());
        BleSportData today = sport.next();
        assertEquals(daysBack(0), today.getDate());
        assertEquals(6800, today.getSteps());
        assertEquals(4700, today.getDistance());
        assertEquals(210000, today.getCalories());

        // Opens the service's database file directly to check that both days were saved under the
        // MAC, ordered by day.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("drariro").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("select day, step, distance, cal from sp where mac=? order by day", new String[]{MAC});
        List<String> stored = new ArrayList<String>();
        while (rows.moveToNext()) {
            stored.add(rows.getString(0) + " " + rows.getInt(1) + " " + rows.getInt(2) + " " + rows.getInt(3));
        }
        rows.close();
        db.close();
        assertEquals(java.util.Arrays.asList(daysBack(1) + " 9100 6200 300000", daysBack(0) + " 6800 4700 210000"), stored);
        Answers<BleSportData> stale = new Answers<BleSportData>();
        // Index 1 answers first with yesterday's 9100 steps.
        band2.getSportData(1, stale);
        assertEquals(9100, stale.next().getSteps());

        // Marks bytes 0 and 359 of the band's sleep data, so the hex detail text can be checked at
        // both ends: it must start with 12 and end with 34.
        band.sleep[0] = 0x12;
        band.sleep[359] = 0x34;
        Answers<BleSleepData> sleep = new Answers<BleSleepData>();
        band2.getSleepData(0, sleep);
        BleSleepData night = sleep.next();
        assertEquals(daysBack(0), night.date);
        assertTrue(night.detail.startsWith("12"));
        assertTrue(night.detail.endsWith("34"));

        // The sport channel is free again after its busy timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Before power-on the select gets status 6985; after sePowerOn the same APDU gets 9000.
        assertEquals("6985", band2.sendAPDU(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00}));
        assertTrue(band2.sePowerOn());
        assertEquals("9000", band2.sendAPDU(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00}));
        // The 80 5C command returns its data bytes followed by status 9000; the expected text is
        // split only for reading.
        assertEquals("0000092" + "99000", band2.sendAPDU(new byte[]{(byte) 0x80, 0x5C, 0x00, 0x02, 0x04}));
        assertTrue(band2.sePowerOff());
        // Powering off must reach the band itself, not only return true.
        assertFalse(band.sePowered);
        assertEquals("7205JS v1.0.8", band2.getFirmwareVer());

        // A range of a buffer goes out as that range.
        UUID sportWrite = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic written = band.gatt().getService(SportChannel.sportServiceUuid).getCharacteristic(sportWrite);
        byte[] query = BleCommand.buildQueryPacket((byte) 0);
        // The query sits at offset 2, with two filler bytes before it and one after. The
        // characteristic must end up holding only the query bytes.
        byte[] buffer = new byte[query.length + 3];
        System.arraycopy(query, 0, buffer, 2, query.length);
        new GattOutputStream(band.gatt(), written).write(buffer, 2, query.length);
        assertArrayEquals(query, written.getValue());

        // A config report: a beacon major with a high low byte, and two tags not known here.
        final List<HashMap<ConfigTag, Object>> configs = new ArrayList<HashMap<ConfigTag, Object>>();
        SportChannel channel = ((DrariroService) band2).controller;
        channel.setListener(new BleCallback() {
            @Override public void receiveCurSpDataCall(long steps, long calories, long distance, long amount) { }
            @Override public void receiveHisSpDataCall(String date, long steps, long calories, long distance) { }
            @Override public void receiveDetailSpDataCall(DateKey key, int amount, byte[] data) { }
            @Override public void receiveTimeSyncCall(int apduCode) { }
            @Override public void receiveDeviceCtrl(ConfigTag tag) { }
            @Override public void receiveDeviceConfigInfo(HashMap<ConfigTag, Object> map) { configs.add(map); }
        });
        byte[] tlv = {(byte) 0x9E, 0x33, 2, 0x01, (byte) 0x80, (byte) 0x9E, 0x40, 1, 7, (byte) 0x9E, (byte) 0x81, 1, 9};
        // Ten header bytes, the 13 TLV bytes, then two bytes left zero. Byte 7 carries the total
        // length, 12 + 13 = 25, and bytes 0 and 1 hold the A7 B8 mark.
        byte[] report = new byte[12 + tlv.length];
        report[0] = (byte) 0xA7;
        report[1] = (byte) 0xB8;
        report[3] = 1;
        report[7] = (byte) report.length;
        report[8] = (byte) 0x9E;
        report[9] = 0x01;
        System.arraycopy(tlv, 0, report, 10, tlv.length);
        BluetoothGattCharacteristic notified = new BluetoothGattCharacteristic(
                UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notified.setValue(report);
        // Feeds the report straight into the channel as if the band had notified it.
        channel.onCharacteristicChanged(notified);
        // 9E33's value bytes 01 80 combine big-endian to 0x0180. The low byte 0x80 must not
        // sign-extend into a negative result.
        assertEquals(0x0180, configs.get(0).get(ConfigTag.TAG_IBEACON_MAJOR));
        // Tags without a ConfigTag of their own go under TAG_COMMON, in a map from the two tag
        // bytes as an int (0x9E40, 0x9E81) to their value bytes.
        Map<Integer, byte[]> unknown = (Map<Integer, byte[]>) configs.get(0).get(ConfigTag.TAG_COMMON);
        assertArrayEquals(new byte[]{7}, unknown.get(0x9E40));
        assertArrayEquals(new byte[]{9}, unknown.get(0x9E81));
        assertEquals(0x0001, ConfigTag.TAG_COMMON.code);
        // Gives the service back its place as listener, so later link events reach it again.
        channel.setListener((DrariroService) band2);

        Answers<Boolean> off = new Answers<Boolean>();
        band2.disconnectDevice(off);
        assertTrue(off.next());
        assertFalse(band2.getConnState());

        // A link lost with an error status drops the session and its pending commands.
        link = new Answers<Boolean>();
        band2.connectDevice(MAC, 15, false, link);
        assertTrue(link.next());
        // A sport request is left pending on a busy channel. The disconnect with status 8 that
        // follows must clear busy and the connection state.
        SportChannel.isBusy = true;
        ((DrariroService) band2).controller.requestSportData();
        // Drives the GATT callback directly, as if the band had dropped the link with a non-zero
        // status.
        shadowOf(band.gatt()).getGattCallback().onConnectionStateChange(band.gatt(), 8, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(SportChannel.isBusy);
        assertFalse(band2.getConnState());
    }
}
