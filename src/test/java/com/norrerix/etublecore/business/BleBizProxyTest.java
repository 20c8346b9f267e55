/*
 * Robolectric tests that drive BleBizProxy, the business API, through a plugin registered in the
 * framework's plugin manager to an XrzBand object that answers over a shadowed GATT link. Each
 * test builds the band, a host activity and a proxy initialized with it. It then registers XRZSdk
 * under IPluginType.PAPA, attaches and starts the plugins, and only then starts and resumes the
 * host. Most tests call connect() first, which loads the SDK list, attaches its single entry,
 * scans and links. Asynchronous calls report through Answers, which runs the main looper so the
 * SDK's timers fire, while synchronous calls return their value directly. The last tests cover a
 * plugin failing on another thread, the card reply parsers and the handler proxy.
 */
package com.norrerix.etublecore.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.Parcel;

import com.norrerix.etublecore.BleDevice;
import com.norrerix.etublecore.CoreFramework;
import com.norrerix.etublecore.business.device.AlarmBean;
import com.norrerix.etublecore.business.device.SwitchStateBean;
import com.norrerix.etublecore.business.health.BleHeartRateDataBean;
import com.norrerix.etublecore.business.health.BleOneHourSportDataBean;
import com.norrerix.etublecore.business.health.BleSleepData;
import com.norrerix.etublecore.business.health.BleSportData;
import com.norrerix.etublecore.business.recharge.TranRecordBean;
import com.norrerix.etublecore.framework.IPluginType;
import com.norrerix.etublecore.framework.PluginEntry;
import com.norrerix.etublecore.framework.PluginManager;
import com.norrerix.etublecore.sdk.XRZSdk;
import com.norrerix.etublecore.framework.PluginArgs;
import com.norrerix.etublecore.utils.DataUtil;
import com.norrerix.etublecore.utils.DateUtil;
import com.norrerix.etublecore.utils.MoneyParseUtil;
import com.norrerix.etublecore.utils.TranRecordUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.XrzBand;

/**
 * B1-B11: the business API through the XRZ plugin to the stand-in band, behind the plugin list.
 */
@RunWith(RobolectricTestRunner.class)
public class BleBizProxyTest {

    /**
     * The band is created with this MAC and connect() links to it, so the first scan result must
     * report the same value.
     */
    static final String MAC = "C8:0F:10:00:00:0E";

    private ActivityController<Activity> host;
    private XrzBand band;
    private BleBizProxy biz;

    /** A listener that keeps every response. */
    static class Answers<T> implements OnBleRespListener2<RespBean<T>> {
        /**
         * A blocking queue, because responses can arrive from SDK threads while the test thread
         * reads them.
         */
        final BlockingQueue<RespBean<T>> queue = new LinkedBlockingQueue<RespBean<T>>();

        @Override
        public void onResponse(RespBean<T> bean) {
            // Queues a copy of the three fields rather than the bean itself, so later changes to
            // the passed bean do not alter what was recorded.
            RespBean<T> copy = new RespBean<T>();
            copy.returnCode = bean.returnCode;
            copy.msg = bean.msg;
            copy.result = bean.result;
            queue.add(copy);
        }

        /** Runs the main looper, and with it the SDK's timers, until a response comes. */
        T next() throws InterruptedException {
            // Each round advances looper time by 100 ms and then sleeps 20 ms of real time, so
            // work on other threads can post back. For example, a scan of two seconds needs about
            // twenty rounds. After 20 seconds of wall-clock time the loop gives up.
            long deadline = System.currentTimeMillis() + 20000;
            while (queue.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // If nothing arrived, poll gives null and reading returnCode throws, which fails the
            // test. A nonzero code fails the equality check. Any further queued responses stay in
            // the queue.
            RespBean<T> bean = queue.poll();
            assertEquals(0, bean.returnCode);
            return bean.result;
        }
    }

    @Before
    public void setUp() {
        band = new XrzBand(MAC, "PAPA-BS");
        host = Robolectric.buildActivity(Activity.class).create();
        biz = new BleBizProxy();
        biz.initialize(host.get(), true);
        // The plugin list is a hidden asset: the entry is registered here.
        PluginManager plugins = CoreFramework.getInstance().getProxy().getPluginManager();
        // The third argument lists the names PAPA and PAPA-BS, and the band is created with
        // PAPA-BS.
        plugins.getEntries().put(IPluginType.PAPA, new PluginEntry("", XRZSdk.class.getName(), "PAPA,PAPA-BS", true, IPluginType.PAPA));
        plugins.attachPlugins(host.get());
        plugins.startupPlugins();
        // The host is started only after the plugins were started, so the started plugin receives
        // start and resume.
        host.start().resume();
    }

    @After
    public void tearDown() {
        if (!host.get().isDestroyed()) {
            host.pause().stop().destroy();
        }
    }

    /** Loads the SDK list, attaches the plugin, scans and connects. */
    private void connect() throws InterruptedException {
        // Only one entry is registered, so exactly one is expected back.
        List entries = biz.loadBleSdks();
        assertEquals(1, entries.size());
        biz.attachPlugin((PluginEntry) entries.get(0));
        Answers<List<BleDevice>> scan = new Answers<List<BleDevice>>();
        // The band advertises only after the scan has begun, so the scan can hear it. next() then
        // waits for the scan's result list.
        biz.startScanDevice(2, null, scan);
        band.advertise(-50);
        assertEquals(MAC, scan.next().get(0).getDeviceMac());
        Answers<Boolean> link = new Answers<Boolean>();
        biz.connDevice(MAC, 30, link);
        assertTrue(link.next());
        assertTrue(biz.getConnState());
    }

    /**
     * Covers a scan with a name filter, a scan whose filter matches nothing, and a scan with
     * Bluetooth off.
     */
    @Test
    public void sdkListAttachAndScan() throws Exception {
        assertFalse(biz.getConnState());
        connect();

        Answers<BleDevice> scanning = new Answers<BleDevice>();
        // The reported RSSI is -40, the level of the latest advertisement and not the -50 heard
        // during connect().
        biz.scanningDevice(5, "PAPA-BS", scanning);
        band.advertise(-40);
        BleDevice found = scanning.next();
        assertEquals("PAPA-BS", found.getDeviceName());
        assertEquals(-40, found.getRssi());
        biz.stopScanDevice();

        // A name filter that no band has finds nothing.
        Answers<List<BleDevice>> none = new Answers<List<BleDevice>>();
        biz.startScanDevice(2, "PAPA-X", none);
        band.advertise(-50);
        assertTrue(none.next().isEmpty());

        // With Bluetooth off the listener hears that once, and no scan runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Answers<List<BleDevice>> off = new Answers<List<BleDevice>>();
        biz.startScanDevice(2, null, off);
        // Four seconds of looper time, more than the two passed as the scan argument, plus a real
        // sleep and a final drain. This gives any late or repeated response time to arrive before
        // the queue is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, off.queue.size());
        assertEquals(-3, off.queue.poll().returnCode);
    }

    /** A plugin whose action fails on another thread while its caller waits for the result. */
    public static class FailingPlugin extends BlePlugin {
        /**
         * Returns whatever getResult() yields. The helper thread calls setResult(null) after 300
         * ms, so the waiting caller is woken by a null result.
         */
        @Override
        protected Object execute(String action, PluginArgs args) {
            new Thread(new Runnable() {
                @Override public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                    setResult(null);
                }
            }).start();
            return getResult();
        }

        @Override
        protected void release() {
        }
    }

    /**
     * The four-second bound, far above the 300 ms delay, checks that the null result itself
     * releases executeAction.
     */
    @Test
    public void aFailedResultReleasesTheWaitingCaller() {
        PluginManager plugins = CoreFramework.getInstance().getProxy().getPluginManager();
        plugins.getEntries().put(7, new PluginEntry("", FailingPlugin.class.getName(), "", true, 7));
        plugins.attachPlugins(host.get());
        plugins.startupPlugins();
        // The plugin is attached by the key it was registered under, not by its entry.
        biz.attachPlugin(7);
        long start = System.currentTimeMillis();
        assertNull(biz.executeAction("fail"));
        assertTrue(System.currentTimeMillis() - start < 4000);
    }

    @Test
    public void linkDisconnectAndReconnect() throws Exception {
        connect();
        Answers<Boolean> disconnect = new Answers<Boolean>();
        biz.disconnDevice(disconnect);
        assertTrue(disconnect.next());
        assertFalse(biz.getConnState());
        // After an explicit disconnect, reconnDevice throws IllegalArgumentException. The same
        // catch pattern as in CoreStartTest turns a normal return into a failure.
        try {
            biz.reconnDevice(30, new Answers<Boolean>());
            throw new AssertionError("reconnect without a band was accepted");
        } catch (IllegalArgumentException expected) {
        }

        Answers<Boolean> link = new Answers<Boolean>();
        biz.connDevice(MAC, 30, link);
        assertTrue(link.next());
        Answers<Boolean> again = new Answers<Boolean>();
        // Once connDevice has linked again, reconnDevice is accepted and the link stays up.
        biz.reconnDevice(30, again);
        assertTrue(again.next());
        assertTrue(biz.getConnState());
    }

    @Test
    public void deviceInfoAndSettings() throws Exception {
        // Five alarm rows of four ints each. Rows 3 and 4 start as all zeros, and row 3 is the one
        // set below.
        band.alarms = new int[][]{{1, 7, 0, 0x1F}, {0, 8, 30, 0x60}, {1, 22, 15, 0x7F}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        connect();
        assertEquals("1.2.3", biz.getFirmwareVer());
        assertEquals(80, biz.getDeviceBattery());
        // The hour is returned without a leading zero.
        assertEquals("2026-12-12 8:30:15", biz.getDeviceTime());
        // The band clock is set back to the year 2000, so syncTime has to write it. Date.getYear()
        // counts from 1900, which is why 1900 is added for the comparison.
        band.time = new int[]{2000, 1, 1, 0, 0, 0};
        assertTrue(biz.syncTime());
        assertEquals(new java.util.Date().getYear() + 1900, band.time[0]);

        assertTrue(biz.setSwitchState(false, true, false, true, false, true, true));
        SwitchStateBean switches = biz.getSwitchState();
        assertTrue(switches.sms);
        assertTrue(switches.disconnect);
        assertTrue(switches.lowMoney);
        assertTrue(switches.sentary);
        assertFalse(switches.call);
        assertTrue(biz.setCallState(true, "Li"));
        assertTrue(biz.setRemind(1, "Hi"));

        // Sets alarm slot 3. The read-back list still holds all five slots, and slot 3 carries the
        // new repeat pattern, time and switch.
        assertTrue(biz.setAlarm(3, true, "1000001", 6, 45));
        List<AlarmBean> alarms = biz.getAlarm();
        assertEquals(5, alarms.size());
        assertEquals("1000001", alarms.get(3).repeat);
        assertEquals(6, alarms.get(3).hour);
        assertEquals(45, alarms.get(3).minutes);
        assertTrue(alarms.get(3).alarmSwitch);
        // An hour of 24 and a minute of 60 are refused with false.
        assertFalse(biz.setAlarm(3, true, "1000001", 24, 0));
        assertFalse(biz.setAlarm(3, true, "1000001", 6, 60));

        // Interval 45, start 8:30 and end 17:45. The getter returns all values as strings, with
        // the end time joined as hour:minute.
        assertTrue(biz.setSentaryRemind("111110", 45, 8, 30, 17, 45));
        Map<String, String> sedentary = biz.getSentaryRemind();
        assertEquals("111110", sedentary.get("week"));
        assertEquals("45", sedentary.get("interval"));
        assertEquals("17:45", sedentary.get("endtime"));
        assertTrue(biz.setSportTarget(12000));
        assertEquals(12000, biz.getSportTarget());
    }

    @Test
    public void healthForOneDayAndForSeveralDays() throws Exception {
        // Ninety-six slots: indexes 0 to 19 hold 0 and indexes 20 to 49 hold 1. The expected
        // durations of 20 deep and 30 shallow match these slot counts.
        band.hourlySteps[9] = 2400;
        for (int i = 0; i < 96; i++) {
            band.sleepSlots[i] = i < 20 ? 0 : i < 50 ? 1 : 3;
        }
        connect();
        // Argument 0 asks for today and argument 1 for the day before, as the sleep record's date
        // shows.
        BleSportData sport = biz.getSportData(0);
        assertEquals(5000, sport.steps);
        assertEquals(3200, sport.distance);
        assertEquals(180, sport.calories);
        assertEquals(3000, sport.walk);
        assertEquals("2026-12-12", sport.date);
        BleSleepData sleep = biz.getSleepData(1);
        assertEquals(20, sleep.deepDuration);
        assertEquals(30, sleep.shallowDuration);
        assertEquals("2026-12-11", sleep.date);
        // Both records come back whole through a parcel.
        Parcel parcel = Parcel.obtain();
        sleep.writeToParcel(parcel, 0);
        sport.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BleSleepData sleepCopy = (BleSleepData) BleSleepData.CREATOR.createFromParcel(parcel);
        BleSportData sportCopy = (BleSportData) BleSportData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(20, sleepCopy.deepDuration);
        assertEquals(sleep.detail, sleepCopy.detail);
        assertEquals(sport.time, sportCopy.time);
        assertEquals(3000, sportCopy.walk);
        BleOneHourSportDataBean hours = biz.getOneHourSportData(0);
        // The hourly steps arrive as one space-separated string, and index 9 holds the 2400 set on
        // the band.
        assertEquals("2400", hours.oneHourSepts.split(" ")[9]);

        // Three days give three records, and the last one is the oldest, two days back.
        Answers<List<BleSportData>> days = new Answers<List<BleSportData>>();
        biz.getSportData(3, days);
        List<BleSportData> week = days.next();
        assertEquals(3, week.size());
        assertEquals("2026-12-10", week.get(2).date);
        Answers<List<BleSleepData>> nights = new Answers<List<BleSleepData>>();
        biz.getSleepData(2, nights);
        assertEquals(2, nights.next().size());
        Answers<List<BleOneHourSportDataBean>> hourDays = new Answers<List<BleOneHourSportDataBean>>();
        biz.getOneHourSportData(2, hourDays);
        assertEquals(2, hourDays.next().size());
        // Eight days are refused with IllegalArgumentException.
        try {
            biz.getSportData(8, days);
            throw new AssertionError("8 days were accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void heartTestAndRecordsAndZone() throws Exception {
        // Each record holds year, month, day, hour, minute, second and value. The expected date
        // shows these parts without zero padding.
        band.heartRecords.add(new int[]{2026, 12, 11, 21, 5, 9, 68});
        band.heartRecords.add(new int[]{2026, 12, 12, 7, 0, 0, 75});
        connect();
        Answers<String> test = new Answers<String>();
        biz.testHeart(test);
        assertEquals("72", test.next());
        Answers<List<BleHeartRateDataBean>> records = new Answers<List<BleHeartRateDataBean>>();
        biz.getHeart(records);
        List<BleHeartRateDataBean> heart = records.next();
        assertEquals(2, heart.size());
        assertEquals(68, heart.get(0).value);
        assertEquals("2026-12-12 7:0:0", heart.get(1).date);

        // The zone is read first as the band's value and then read back exactly as it was set.
        assertEquals("001025", biz.getZone());
        biz.setZone("1025");
        assertEquals("1025", biz.getZone());
    }

    @Test
    public void secureElementCallsReportWhatTheCodeReports() throws Exception {
        connect();
        // The SE command heads and the card command table are hidden: no command reaches the band.
        int sent = band.commands.size();
        assertFalse(biz.sePowerOn());
        assertNull(biz.sendApdu(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00}));
        assertNull(biz.getBalance());
        assertNull(biz.getCardNumber());
        assertEquals(sent, band.commands.size());
    }

    @Test
    public void destroyPowersTheSeOffAndDisconnects() throws Exception {
        connect();
        host.pause().stop().destroy();
        // Waits up to 20 seconds, running the looper, until the shadowed GATT link reports that it
        // is closed.
        long deadline = System.currentTimeMillis() + 20000;
        while (shadowOf(band.gatt()).isConnected() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertFalse(shadowOf(band.gatt()).isConnected());
    }

    @Test
    public void cardRepliesParseIntoAmountsAndRecords() {
        // The expected values treat amounts as hundredths in hex: 0x4E2 is 1250, which gives
        // 12.50.
        assertEquals("000004E2", MoneyParseUtil.rechargeMoneyHex("12.50"));
        // The first eight hex digits are read as hundredths: 0x929 is 2345, which gives 23.45.
        assertEquals("23.45", MoneyParseUtil.balanceSpareAndParseDecimal("000009299000"));
        TranRecordBean record = TranRecordUtil.getRecord("0001" + "000000" + "000004E2" + "02" + "112233445566"
                + "20261211210509" + "0000" + "9000");
        assertEquals("12.50", record.amount);
        assertEquals("2026-12-11 21:05:09", record.time);
        assertTrue(record.isRecharge);
        assertNull(TranRecordUtil.getRecord("6A83"));
        assertNull(TranRecordUtil.getRecord("6A82"));
        // A balance whose digits hold the status word.
        assertEquals("368.64", MoneyParseUtil.balanceSpareAndParseDecimal("000090009000"));

        // The documented record layout.
        java.util.ArrayList<TranRecordBean> records = new java.util.ArrayList<TranRecordBean>();
        // The amount field 0x1B is 27 hundredths. It is compared with String.valueOf(0.27f), so
        // the expected text follows float formatting.
        TranRecordUtil.getBJRecordStr(records, "0186" + "000204" + "0000001B" + "061500" + "392FE0" + "21" + "1009"
                + "20171025" + "184237" + "02");
        assertEquals(String.valueOf(0.27f), records.get(0).amount);
        assertEquals("2017-10-25 18:42:37", records.get(0).time);
        assertFalse(records.get(0).isRecharge);

        assertEquals("2026-12-11 21:05:09", DateUtil.getDateOfTreatment("2026-12-11 21:05:09", DateUtil.DATE_FORMAT));
        // "1.5" yields 0, not 1, so a non-integer string is neither rounded nor truncated.
        assertEquals(0, DataUtil.getInteger("1.5"));
        assertEquals(12, DataUtil.getInteger("12"));
    }

    @Test
    public void loggingProxyRunsTheHandlerBodies() throws Exception {
        connect();
        // The returned handler is of another class than BleHandlerImpl. Calls through it still
        // reach the real bodies and return the band's firmware version and battery level.
        BleHandlerImpl logged = BleProxy.getBleHandlerProxy(host.get());
        assertNotEquals(BleHandlerImpl.class, logged.getClass());
        logged.onInitialized(biz);
        assertEquals("1.2.3", logged.getFirmwareVer());
        assertEquals(80, logged.getDeviceBattery());
    }
}
