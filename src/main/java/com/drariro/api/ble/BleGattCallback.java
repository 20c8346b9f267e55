/*
 * Brings a GATT link up to a usable SportChannel session through a fixed chain of callbacks. A
 * successful connect starts service discovery. Discovery prefers the secondaryService lookup and
 * enables card notifications there, falls back to sport notifications on the primary service, and
 * disconnects if neither service exists. A successful descriptor write on the ffe2 characteristic
 * then enables sport notifications, and one on fff2 creates the session and hands it to
 * onSessionReady. After that, notifications and successful writes go to the session until a
 * disconnect clears its queue and drops it.
 */
package com.drariro.api.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

abstract class BleGattCallback extends BluetoothGattCallback {

    private Context context;

    /**
     * Null until the fff2 descriptor write succeeds and null again after a disconnect; the
     * forwarding callbacks do nothing while it is null.
     */
    private SportChannel session;

    /**
     * Both services are kept from discovery so onDescriptorWrite can continue the notification
     * chain on the primary service later.
     */
    private BluetoothGattService primaryService;
    private BluetoothGattService secondaryService;

    /**
     * Stops discoverServices from being called twice when STATE_CONNECTED is reported more than
     * once for one connection.
     */
    private boolean discovering = false;

    public BleGattCallback(Context context) {
        this.context = context;
    }

    public abstract void onSessionReady(SportChannel session);

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (session != null) {
            session.onCharacteristicChanged(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Failed writes are not reported to the session.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        if (session != null) {
            session.onCharacteristicWritten(characteristic);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Any failed status resets the guard so a later connect can discover again; a failed
        // disconnect also drops the session below.
        if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
            discovering = false;
            return;
        }
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                if (!discovering) {
                    discovering = true;
                    gatt.discoverServices();
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                // Clearing the guard lets the next connection discover services again, and the
                // queue is cleared before the session reference is dropped.
                discovering = false;
                if (session != null)
                    session.clearQueue();
                session = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (descriptor.getCharacteristic().getUuid().equals(SportChannel.ffe2CharacteristicUuid)) {
                if (primaryService != null)
                    SportChannel.enableSportNotify(gatt, primaryService, true);
            } else if (descriptor.getCharacteristic().getUuid().equals(SportChannel.fff2CharacteristicUuid)) {
                try {
                    // If creating the session or onSessionReady throws, the link is disconnected
                    // instead of staying up without a session.
                    session = SportChannel.getInstance(context, gatt);
                    onSessionReady(session);
                } catch (Exception e) {
                    gatt.disconnect();
                    e.printStackTrace();
                }
            }
        } else {
            // Any failed descriptor write aborts setup by disconnecting.
            gatt.disconnect();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            primaryService = gatt.getService(SportChannel.sportServiceUuid);
            secondaryService = gatt.getService(SportChannel.serviceFfe0Uuid);
            if (secondaryService != null) {
                SportChannel.enableCardNotify(gatt, secondaryService, true);
            } else if (primaryService != null) {
                SportChannel.enableSportNotify(gatt, primaryService, true);
            } else {
                gatt.disconnect();
            }
        } else {
            gatt.disconnect();
            discovering = false;
        }
    }
}
