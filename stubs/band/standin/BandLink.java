/*
 * Part of the stand-in bands: sits between a GATT connection and the phone's callback, so that the
 * band sees each written piece before the phone hears that the write is done, and notifies the
 * phone in pieces of 20 bytes. A descriptor write is answered after writeDescriptor has returned, as
 * on a phone.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import java.util.function.BiConsumer;
import java.util.UUID;

final class BandLink extends BluetoothGattCallback {

    private final BluetoothGatt gatt;
    private final BluetoothGattCallback app;
    private final BiConsumer<UUID, byte[]> band;

    BandLink(BluetoothGatt gatt, BiConsumer<UUID, byte[]> band) {
        this.gatt = gatt;
        this.band = band;
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(this);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        new Handler(Looper.getMainLooper()).post(() -> app.onDescriptorWrite(g, d, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        band.accept(c.getUuid(), c.getValue());
        app.onCharacteristicWrite(g, c, status);
    }

    void notify(BluetoothGattCharacteristic characteristic, byte[] frame) {
        for (int i = 0; i < frame.length; i += 20) {
            byte[] piece = new byte[Math.min(20, frame.length - i)];
            System.arraycopy(frame, i, piece, 0, piece.length);
            characteristic.setValue(piece);
            // Notified even if the app never enabled notifications or wrote the 2902 descriptor; a
            // phone delivers them only once they are enabled.
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }
}
