/*
 * Stand-in for the XRZ band's DFU bootloader, for runs and tests under Robolectric. XrzBand makes
 * it at the band's DFU address (its MAC with the last byte plus one, as BleUtils.startOTA computes
 * it). It speaks Nordic's legacy DFU protocol as the dfu library (1.12.0) uses it for an
 * application image: service 1530 with the control point 1531 (write, notify) and the packet
 * characteristic 1532 (write without response); Start DFU with the image sizes, the init packet,
 * the packet receipt notification interval, the image, Validate, then Activate and Reset, which
 * drops the link. Each request is answered 10, op code, status (1 is success). It keeps the bytes
 * it receives.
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class XrzBootloader {

    static final UUID SERVICE = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");
    static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-EFDE-1523-785FEABCD123");
    static final UUID PACKET = UUID.fromString("00001532-1212-EFDE-1523-785FEABCD123");

    private static final int START_DFU = 1, INIT_PARAMS = 2, RECEIVE_IMAGE = 3, VALIDATE = 4,
            ACTIVATE_AND_RESET = 5, RECEIPT_REQUEST = 8, RESPONSE = 0x10, RECEIPT = 0x11;
    private static final int SUCCESS = 1, OPERATION_FAILED = 6;

    public final String mac;

    /** What the phone sent: the init packet and the image. */
    public final ByteArrayOutputStream initPacket = new ByteArrayOutputStream();
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Soft device, bootloader and application sizes, from Start DFU. */
    private int[] imageSizes;
    /** What the packet characteristic carries now: an op code's data. */
    private int receiving;
    private int packetsPerReceipt;
    private int packetsSinceReceipt;
    private BluetoothGatt gatt;
    private BandLink link;
    private BluetoothGattCharacteristic controlPoint;

    XrzBootloader(String mac) {
        this.mac = mac;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(XrzBand.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(controlPoint);
        service.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(newGatt).addDiscoverableService(service);
        link = new BandLink(newGatt, (uuid, value) -> {
            if (CONTROL_POINT.equals(uuid)) {
                request(value);
            } else if (PACKET.equals(uuid)) {
                packet(value);
            }
        });
        main.post(() -> shadowOf(newGatt).notifyConnection(mac));
    }

    private void request(byte[] op) {
        switch (op[0]) {
            // The image type byte after the op code is ignored here, and the stub takes whatever
            // sizes follow. Nordic's bootloader reads that byte to decide which images to expect.
            case START_DFU:
                receiving = START_DFU;
                break;
            case INIT_PARAMS:
                receiving = INIT_PARAMS;
                if (op[1] == 1) {
                    respond(INIT_PARAMS, SUCCESS);
                }
                break;
            case RECEIPT_REQUEST:
                packetsPerReceipt = (op[1] & 0xFF) | (op[2] & 0xFF) << 8;
                break;
            case RECEIVE_IMAGE:
                receiving = RECEIVE_IMAGE;
                packetsSinceReceipt = 0;
                break;
            case VALIDATE:
                // This Validate only compares the received length with the application size.
                // Nordic's bootloader also checks the image against the CRC given in the init
                // packet.
                respond(VALIDATE, image.size() == imageSizes[2] ? SUCCESS : OPERATION_FAILED);
                break;
            case ACTIVATE_AND_RESET:
                main.post(() -> shadowOf(gatt).notifyDisconnection(mac));
                break;
            default:
                break;
        }
    }

    private void packet(byte[] data) {
        if (receiving == START_DFU) {
            ByteBuffer sizes = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            imageSizes = new int[]{sizes.getInt(), sizes.getInt(), sizes.getInt()};
            respond(START_DFU, SUCCESS);
        } else if (receiving == INIT_PARAMS) {
            initPacket.write(data, 0, data.length);
        } else if (receiving == RECEIVE_IMAGE) {
            image.write(data, 0, data.length);
            if (image.size() >= imageSizes[0] + imageSizes[1] + imageSizes[2]) {
                respond(RECEIVE_IMAGE, SUCCESS);
            } else if (packetsPerReceipt > 0 && ++packetsSinceReceipt == packetsPerReceipt) {
                packetsSinceReceipt = 0;
                link.notify(controlPoint, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN)
                        .put((byte) RECEIPT).putInt(image.size()).array());
            }
        }
    }

    private void respond(int op, int status) {
        link.notify(controlPoint, new byte[]{RESPONSE, (byte) op, (byte) status});
    }
}
