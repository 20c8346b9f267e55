/*
 * Stand-in for a Drariro wrist band, for runs and tests under Robolectric. It is installed through
 * Robolectric's Bluetooth shadows: it advertises a record with the A7 B8 mark, accepts a GATT
 * connection and offers fff0 (fff1 write, fff2 notify) and ffe0 (ffe1 write, ffe2 notify), each
 * notify characteristic with its 2902 descriptor. It answers the time sync, the 08 queries with
 * history and real-time frames (with their CRC-16) built from the steps, distance and calories
 * it is given, the 08 04 sleep frames, and the F1 1F APDU and F5 5F SE power frames from a small
 * secure-element state.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class DrariroBand {

    static final UUID SPORT = uuid("fff0");
    static final UUID SPORT_WRITE = uuid("fff1");
    static final UUID SPORT_NOTIFY = uuid("fff2");
    static final UUID CARD = uuid("ffe0");
    static final UUID CARD_WRITE = uuid("ffe1");
    static final UUID CARD_NOTIFY = uuid("ffe2");
    static final UUID CCCD = uuid("2902");

    public final String mac;
    public final String name;

    /** Today's totals: steps, distance, calories. */
    public int[] today = {6800, 4700, 210000};
    /** Earlier days: days back, steps, distance, calories. */
    public List<int[]> history = new ArrayList<int[]>();
    /** 360 bytes of sleep, sent in three frames of 120. */
    public byte[] sleep = new byte[360];
    /** The secure element: powered, and its purse balance in cents. */
    public boolean sePowered;
    public int balance = 2345;
    public final List<byte[]> apdus = new ArrayList<byte[]>();

    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream sportIn = new ByteArrayOutputStream();
    private final ByteArrayOutputStream cardIn = new ByteArrayOutputStream();
    private final LinkedList<byte[]> pending = new LinkedList<byte[]>();
    private BluetoothGatt gatt;
    private BandLink link;
    private BluetoothGattCharacteristic sportNotify;
    private BluetoothGattCharacteristic cardNotify;

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    public DrariroBand(String mac, String name) {
        this.mac = mac;
        this.name = name;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public BluetoothGatt gatt() {
        return gatt;
    }

    /** Sends one advertisement to every running legacy scan. */
    public void advertise(int rssi) {
        // Flags, then the manufacturer data with the band's A7 B8 mark.
        byte[] record = {2, 0x01, 0x06, 9, (byte) 0xFF, (byte) 0xA7, (byte) 0xB8, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05};
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only legacy LeScanCallback scans hear this band. A real advertiser is also reported to
        // BluetoothLeScanner scans.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService sport = new BluetoothGattService(SPORT, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        sport.addCharacteristic(writable(SPORT_WRITE));
        sportNotify = notifying(SPORT_NOTIFY);
        sport.addCharacteristic(sportNotify);
        BluetoothGattService card = new BluetoothGattService(CARD, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        card.addCharacteristic(writable(CARD_WRITE));
        cardNotify = notifying(CARD_NOTIFY);
        card.addCharacteristic(cardNotify);
        shadowOf(newGatt).addDiscoverableService(sport);
        shadowOf(newGatt).addDiscoverableService(card);
        link = new BandLink(newGatt, (uuid, piece) -> {
            if (SPORT_WRITE.equals(uuid)) {
                sportPiece(piece);
            } else if (CARD_WRITE.equals(uuid)) {
                cardPiece(piece);
            }
        });
        sportIn.reset();
        cardIn.reset();
        main.post(() -> shadowOf(newGatt).notifyConnection(mac));
    }

    private static BluetoothGattCharacteristic writable(UUID id) {
        return new BluetoothGattCharacteristic(id,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static BluetoothGattCharacteristic notifying(UUID id) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(id,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** Joins A7 B8 frames written to fff1 by their length (bytes 4 to 7). */
    private void sportPiece(byte[] piece) {
        sportIn.write(piece, 0, piece.length);
        byte[] buffer = sportIn.toByteArray();
        if (buffer.length < 8) {
            return;
        }
        int length = ((buffer[4] & 0xFF) << 24) | ((buffer[5] & 0xFF) << 16) | ((buffer[6] & 0xFF) << 8) | (buffer[7] & 0xFF);
        if (buffer.length < length) {
            return;
        }
        sportIn.reset();
        int command = buffer[8] & 0xFF;
        int sub = buffer[9] & 0xFF;
        if (command == 0x04) {
            // Time sync: the day's records are queued for the queries that follow.
            pending.clear();
            for (int[] day : history) {
                pending.add(sportFrame(0x01, day[0], day[1], day[2], day[3]));
            }
            pending.add(sportFrame(0x03, 0, today[0], today[1], today[2]));
            notifySport(frame(new byte[]{0x04, 0x00}));
        } else if (command == 0x08 && sub == 0x00) {
            byte[] next = pending.poll();
            notifySport(next != null ? next : frame(new byte[]{0x08, 0x00}));
        } else if (command == 0x08 && sub == 0x04) {
            int part = buffer[10];
            byte[] body = new byte[3 + 120];
            body[0] = 0x08;
            body[1] = 0x04;
            body[2] = (byte) part;
            System.arraycopy(sleep, (part - 1) * 120, body, 3, 120);
            notifySport(frame(body));
        }
    }

    /** An 08 01 history or 08 03 real-time frame: 39 bytes with CRC. */
    private static byte[] sportFrame(int kind, int daysBack, int steps, int distance, int calories) {
        byte[] body = new byte[29];
        body[0] = 0x08;
        body[1] = (byte) kind;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysBack);
        body[3] = (byte) (day.get(Calendar.YEAR) - 2000);
        body[4] = (byte) (day.get(Calendar.MONTH) + 1);
        body[5] = (byte) day.get(Calendar.DAY_OF_MONTH);
        put32(body, 17, steps / 100);
        put32(body, 21, distance);
        put32(body, 25, calories);
        return frame(body);
    }

    private static void put32(byte[] out, int at, int value) {
        out[at] = (byte) (value >> 24);
        out[at + 1] = (byte) (value >> 16);
        out[at + 2] = (byte) (value >> 8);
        out[at + 3] = (byte) value;
    }

    /** A7 B8 00 01, the length of the whole frame, the body, then the CRC, low byte first. */
    private static byte[] frame(byte[] body) {
        int length = 8 + body.length + 2;
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xA7;
        frame[1] = (byte) 0xB8;
        frame[3] = 0x01;
        put32(frame, 4, length);
        System.arraycopy(body, 0, frame, 8, body.length);
        int crc = crc16(frame, length - 2);
        frame[length - 2] = (byte) crc;
        frame[length - 1] = (byte) (crc >> 8);
        return frame;
    }

    /** CRC-16, reflected polynomial 0x8408, start 0. */
    static int crc16(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return crc;
    }

    /** Joins F1 1F / F5 5F frames written to ffe1 by their length byte and answers on ffe2. */
    private void cardPiece(byte[] piece) {
        cardIn.write(piece, 0, piece.length);
        byte[] buffer = cardIn.toByteArray();
        if (buffer.length < 3 || buffer.length < (buffer[2] & 0xFF) + 5) {
            return;
        }
        cardIn.reset();
        byte[] data = new byte[buffer[2] & 0xFF];
        System.arraycopy(buffer, 3, data, 0, data.length);
        byte[] answer;
        if ((buffer[0] & 0xFF) == 0xF5) {
            sePowered = data[1] == 0x01;
            answer = new byte[]{(byte) 0xF5, 0x5F, 0x02, (byte) 0xA0, data[1], (byte) 0xF6, 0x6F};
        } else {
            apdus.add(data);
            byte[] response = apdu(data);
            answer = new byte[response.length + 5];
            answer[0] = (byte) 0xF1;
            answer[1] = 0x1F;
            answer[2] = (byte) response.length;
            System.arraycopy(response, 0, answer, 3, response.length);
            answer[answer.length - 2] = (byte) 0xF2;
            answer[answer.length - 1] = 0x2F;
        }
        link.notify(cardNotify, answer);
    }

    /** Select answers 9000 and get-balance the purse; without power every command fails. */
    private byte[] apdu(byte[] command) {
        if (!sePowered) {
            return new byte[]{0x69, (byte) 0x85};
        }
        if ((command[0] & 0xFF) == 0x00 && (command[1] & 0xFF) == 0xA4) {
            return new byte[]{(byte) 0x90, 0x00};
        }
        if ((command[0] & 0xFF) == 0x80 && (command[1] & 0xFF) == 0x5C) {
            return new byte[]{(byte) (balance >> 24), (byte) (balance >> 16), (byte) (balance >> 8), (byte) balance,
                    (byte) 0x90, 0x00};
        }
        return new byte[]{0x6D, 0x00};
    }

    private void notifySport(byte[] frame) {
        link.notify(sportNotify, frame);
    }
}
