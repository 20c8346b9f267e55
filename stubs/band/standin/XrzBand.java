/*
 * Stand-in for an XRZ wrist band ("PAPA" / "PAPA-BS"), for runs and tests under Robolectric. It is
 * installed through Robolectric's Bluetooth shadows: it advertises its name, accepts a GATT
 * connection, offers service 8FFF with the write characteristic 8FFA and the notify
 * characteristic 8FFB (with its 2902 descriptor), and answers each C7 command with a reply frame
 * in the layout BleAnalyze reads (8A FF, length, head, 3 bytes, payload, status, 1 byte), built
 * from the state a run or test gives it. For its own OTA commands it keeps the image's length and
 * CRC-16 from initOTA and the packages it gets, and answers startOTA with a failure status unless
 * they match. Its DFU bootloader (XrzBootloader) answers at its DFU address.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

public class XrzBand {

    static final UUID SERVICE = UUID.fromString("00008FFF-1212-EFDE-1523-785FEABCD123");
    static final UUID WRITE = UUID.fromString("00008FFA-1212-EFDE-1523-785FEABCD123");
    static final UUID NOTIFY = UUID.fromString("00008FFB-1212-EFDE-1523-785FEABCD123");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The reply payload of a command the band refuses: its frame carries a failure status. */
    private static final byte[] FAILED = new byte[0];

    public final String mac;
    public final String name;

    // The band's state; a run or test sets what it needs.
    public int[] time = {2026, 12, 12, 8, 30, 15};
    public int battery = 80;
    public int[] version = {1, 2, 3};
    public int[] person = {175, 70, 1, 60, 80, 100, 30};
    public int target = 8000;
    /** steps, distance, calories, sleep time, walk, jog, run */
    public int[] sport = {5000, 3200, 180, 420, 3000, 1500, 500};
    public int[] hourlySteps = new int[24];
    /** 96 quarter-hour slots: 0 deep, 1 and 2 light, 3 awake. */
    public int[] sleepSlots = new int[96];
    /** week, interval, start hour, start minute, end hour, end minute */
    public int[] sedentary = {0x1F, 30, 9, 0, 18, 0};
    /** Each alarm: on, hour, minute, week. */
    public int[][] alarms = {{1, 7, 0, 0x1F}, {0, 8, 30, 0x60}, {1, 22, 15, 0x7F}};
    /** call, sms, notify, disconnect, raise, low money, sedentary; PAPA reports the first five. */
    public int[] switches = {1, 0, 1, 0, 1, 1, 0};
    public int[] zone = {0x00, 0x10, 0x25};
    public int heartNow = 72;
    public int[] productionDate = {2025, 6, 1};
    /** Each record: year, month, day, hour, minute, second, beats per minute. */
    public List<int[]> heartRecords = new ArrayList<int[]>();
    /** The status byte of every reply: 0 is success. */
    public int status = 0;

    /** The band's DFU bootloader, at its MAC with the last byte plus one. */
    public final XrzBootloader bootloader;

    /** Every command frame the band got, whole. */
    public final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BandLink link;
    private BluetoothGattCharacteristic notify;
    /** The image's length and CRC-16 from initOTA, and the packages sendOtaPackage gave, by number. */
    private int otaLength;
    private int otaCrc;
    private final TreeMap<Integer, byte[]> otaPackages = new TreeMap<Integer, byte[]>();

    public XrzBand(String mac, String name) {
        this.mac = mac;
        this.name = name;
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        int last = Integer.parseInt(mac.substring(mac.length() - 2), 16);
        bootloader = new XrzBootloader(String.format("%s%02X", mac.substring(0, mac.length() - 2), (last + 1) & 0xFF));
    }

    public BluetoothDevice device() {
        return device;
    }

    public BluetoothGatt gatt() {
        return gatt;
    }

    /** Sends one advertisement to every running scan, new style and legacy. */
    public void advertise(int rssi) {
        byte[] record = advertisement();
        ScanResult result = new ScanResult(device, android.bluetooth.le.ScanRecord.parseFromBytes(record), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<ScanCallback>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
    }

    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes();
        byte[] record = new byte[3 + 2 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        return record;
    }

    /** The link drops, as when the band goes out of range. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(newGatt).addDiscoverableService(service);
        link = new BandLink(newGatt, (uuid, piece) -> {
            if (WRITE.equals(uuid)) {
                receive(piece);
            }
        });
        incoming.reset();
        // The link comes up after connectGatt has returned, as on a phone.
        main.post(() -> shadowOf(newGatt).notifyConnection(mac));
    }

    /** Joins written pieces by the frame's length and answers each whole frame. */
    private void receive(byte[] piece) {
        byte[] frame = null;
        synchronized (incoming) {
            incoming.write(piece, 0, piece.length);
            byte[] buffer = incoming.toByteArray();
            if (buffer.length >= 4) {
                int length = ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);
                if (buffer.length >= length) {
                    frame = new byte[length];
                    System.arraycopy(buffer, 0, frame, 0, length);
                    incoming.reset();
                }
            }
        }
        if (frame != null) {
            commands.add(frame);
            byte[] payload = new byte[frame.length - 11];
            System.arraycopy(frame, 9, payload, 0, payload.length);
            byte[] reply = answer(frame[4] & 0xFF, frame[5] & 0xFF, payload);
            if (reply != null) {
                notifyApp(frame(frame[4], frame[5], reply));
            }
        }
    }

    /** The reply payload of one command, or null for a command the band does not answer. */
    private byte[] answer(int head1, int head2, byte[] in) {
        if (head1 != 0xC7) {
            return null;
        }
        switch (head2) {
            case 0x02:
                return new byte[]{(byte) (time[0] >> 8), (byte) time[0], (byte) time[1], (byte) time[2],
                        (byte) time[3], (byte) time[4], (byte) time[5]};
            case 0x03:
                time = new int[]{((in[0] & 0xFF) << 8) | (in[1] & 0xFF), in[2], in[3], in[4], in[5], in[6]};
                return new byte[0];
            case 0x04:
                return new byte[]{(byte) battery, (byte) version[0], (byte) version[1], (byte) version[2],
                        (byte) time[3], (byte) time[4]};
            case 0x05:
                return new byte[]{(byte) battery};
            case 0x06:
                for (int i = 0; i < person.length; i++) {
                    person[i] = in[i] & 0xFF;
                }
                return new byte[0];
            case 0x07:
                return bytes(person);
            case 0x08:
                target = ((in[0] & 0xFF) << 8) | (in[1] & 0xFF);
                return new byte[0];
            case 0x09:
                return new byte[]{(byte) (target >> 8), (byte) target};
            case 0x0A: {
                byte[] out = new byte[26];
                for (int i = 0; i < 4; i++) {
                    put16(out, i * 2, sport[i]);
                }
                for (int i = 0; i < 3; i++) {
                    put16(out, 16 + i * 2, sport[4 + i]);
                }
                putDate(out, 22, in[0]);
                return out;
            }
            case 0x0B: {
                byte[] out = new byte[28];
                for (int i = 0; i < 96; i++) {
                    out[i / 4] |= (byte) ((sleepSlots[i] & 3) << (6 - 2 * (i % 4)));
                }
                putDate(out, 24, in[0]);
                return out;
            }
            case 0x17: {
                byte[] out = new byte[52];
                for (int i = 0; i < 24; i++) {
                    put16(out, i * 2, hourlySteps[i]);
                }
                putDate(out, 48, in[0]);
                return out;
            }
            case 0x0C:
                for (int i = 0; i < sedentary.length; i++) {
                    sedentary[i] = in[i] & 0xFF;
                }
                return new byte[0];
            case 0x0D:
                return bytes(sedentary);
            case 0x0E:
                // index, on, week, hour, minute
                alarms[in[0]] = new int[]{in[1], in[3], in[4], in[2] & 0xFF};
                return new byte[0];
            case 0x0F: {
                byte[] out = new byte[alarms.length * 4];
                for (int i = 0; i < alarms.length; i++) {
                    System.arraycopy(bytes(alarms[i]), 0, out, i * 4, 4);
                }
                return out;
            }
            case 0x10: {
                byte[] out = new byte[heartRecords.size() * 9];
                for (int i = 0; i < heartRecords.size(); i++) {
                    int[] r = heartRecords.get(i);
                    int[] bcd = {r[0] / 100, r[0] % 100, r[1], r[2], r[3], r[4], r[5], r[6] / 100, r[6] % 100};
                    for (int j = 0; j < 9; j++) {
                        out[i * 9 + j] = (byte) (((bcd[j] / 10) << 4) | (bcd[j] % 10));
                    }
                }
                return out;
            }
            case 0x11:
                for (int i = 0; i < 5; i++) {
                    switches[i] = in[i];
                }
                return new byte[0];
            case 0x1B:
                for (int i = 0; i < 7; i++) {
                    switches[i] = in[i];
                }
                return new byte[0];
            case 0x12:
                return bytes(java.util.Arrays.copyOf(switches, 5));
            case 0x1C:
                return bytes(switches);
            case 0x21:
                return bytes(zone);
            case 0x22:
                return new byte[]{(byte) heartNow};
            case 0x1A:
                otaLength = (in[0] & 0xFF) << 24 | (in[1] & 0xFF) << 16 | (in[2] & 0xFF) << 8 | (in[3] & 0xFF);
                otaCrc = (in[4] & 0xFF) << 8 | (in[5] & 0xFF);
                otaPackages.clear();
                return new byte[0];
            case 0x15:
                otaPackages.put((in[0] & 0xFF) << 8 | (in[1] & 0xFF), java.util.Arrays.copyOfRange(in, 2, in.length));
                return new byte[0];
            case 0x16: {
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                for (byte[] p : otaPackages.values()) {
                    received.write(p, 0, p.length);
                }
                byte[] image = received.toByteArray();
                return image.length == otaLength && crc16(image) == otaCrc ? new byte[0] : FAILED;
            }
            case 0x27:
                return new byte[]{(byte) (productionDate[0] >> 8), (byte) productionDate[0],
                        (byte) productionDate[1], (byte) productionDate[2]};
            default:
                return new byte[0];
        }
    }

    private static byte[] bytes(int[] values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** CRC-16 with the polynomial A001 (reflected), starting from FFFF. */
    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    private static void put16(byte[] out, int at, int value) {
        out[at] = (byte) (value >> 8);
        out[at + 1] = (byte) value;
    }

    /** The date of the day the command asked for, days back from the band's time. */
    private void putDate(byte[] out, int at, int daysBack) {
        Calendar day = Calendar.getInstance();
        day.set(time[0], time[1] - 1, time[2]);
        day.add(Calendar.DAY_OF_YEAR, -daysBack);
        put16(out, at, day.get(Calendar.YEAR));
        out[at + 2] = (byte) (day.get(Calendar.MONTH) + 1);
        out[at + 3] = (byte) day.get(Calendar.DAY_OF_MONTH);
    }

    private byte[] frame(byte head1, byte head2, byte[] payload) {
        int length = 9 + payload.length + 2;
        byte[] reply = new byte[length];
        reply[0] = (byte) 0x8A;
        reply[1] = (byte) 0xFF;
        reply[2] = (byte) (length >> 8);
        reply[3] = (byte) length;
        reply[4] = head1;
        reply[5] = head2;
        System.arraycopy(payload, 0, reply, 9, payload.length);
        reply[length - 2] = (byte) (payload == FAILED ? 1 : status);
        return reply;
    }

    /** Notifies the frame on 8FFB. */
    private void notifyApp(byte[] reply) {
        link.notify(notify, reply);
    }
}
