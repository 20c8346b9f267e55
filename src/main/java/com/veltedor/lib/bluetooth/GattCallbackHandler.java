/*
 * Receives GATT events for the core and turns them into core actions and listener reports.
 * Notifications go to the core's data handler. A successful write pops the head of the send queue
 * and writes the next packet, so packets go out in order. Connection changes drive service
 * discovery, closing, retries and the state codes sent to BleUtils listeners. Which path runs
 * depends on the launch state and on whether an OTA is active.
 */
package com.veltedor.lib.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.veltedor.leve.bluetooth.BleUtils;
import com.veltedor.lib.utils.LogPut;

final class GattCallbackHandler extends BluetoothGattCallback {
    private BluetoothCore core;

    GattCallbackHandler(BluetoothCore bluetoothCore) {
        core=bluetoothCore;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The raw value bytes are passed on unchanged, with no parsing here.
        core.handleReceivedData(characteristic.getValue());
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The queue head is the packet just written, so it is removed only on success. A failed
        // write leaves it in place, and nothing in this class sends the next packet.
        if (status == BluetoothGatt.GATT_SUCCESS && core.sendQueue != null) {
            if (core.sendQueue.size() != 0) {
                core.sendQueue.remove(0);
            }
            // write the next queued packet
            if (core.sendQueue.size() != 0) {
                core.writeData(core.sendQueue.get(0));
            }
        }

    }


    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        LogPut.xrzPrint("BluetoothGattCallback =status======" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // With a client present, discovery follows and its result arrives in
                // onServicesDiscovered. If the reference was already cleared, the connection
                // starts again through connect for launch state 0, or through
                // internalInterfaceConnect otherwise.
                if (core.mBluetoothGatt != null) {
                    core.mBluetoothGatt.discoverServices();
                } else {
                    if (core.iLaunchState == 0) {
                        core.connect(core.deviceAddress);
                    } else {
                        core.internalInterfaceConnect(core.deviceAddress);
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogPut.xrzPrint("STATE_DISCONNECTED==");
                // During an OTA, only state 0 is reported; the client stays open and connectState
                // is left unchanged.
                if (BleUtils.getInstance().evtOta) {
                    BleUtils.mCallBackListen.getBluetoothConnectState(0);
                } else {
                    core.connectState = false;
                    core.close();
                    // Blocks the thread delivering this callback for two seconds before the
                    // disconnect is reported.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (core.iLaunchState == 1) {  //主动退出
                        if (BleUtils.mCallBackListen != null) {
                            BleUtils.mCallBackListen.getBluetoothConnectState(0);
                        }
                    } else {
                        // Any launch state other than 1 counts as an unexpected drop. It reports 2
                        // and, when a state listener exists, raises reconnectFlag and reports 0 to
                        // that listener.
                        if (BleUtils.mCallBackListen != null) {
                            BleUtils.mCallBackListen.getBluetoothConnectState(2);
                        }
                        if (BleUtils.mbleStateListener != null) {
                            core.reconnectFlag = true;
                            BleUtils.mbleStateListener.getbleConnectState(0);
                        }
                    }
                }
            }
        } else {
            LogPut.xrzPrint("STATE_DISCONNECTED=AND ERROR==");
            if(BleUtils.getInstance().evtOta) {
                BleUtils.mCallBackListen.getBluetoothConnectState(0);
            } else {
                // Launch state 0 retries once. On a first failure with connectState false,
                // retryCount becomes 1, which is below 2, so connect runs again. On a second
                // failure it becomes 2: that reports 5, or reports 2 plus reconnect if
                // connectState was true. The count then resets to 0.
                if (core.iLaunchState == 0) {
                    if (core.mBluetoothGatt != null) {
                        core.exceptionHandler.bluetoothExceptionHandling();
                        core.close();
                    }
                    core.retryCount++;
                    if (core.retryCount < 2 && !core.connectState) {
                        core.connect(core.deviceAddress);
                    } else {
                        if (core.connectState) {
                            if (BleUtils.mCallBackListen != null) {
                                BleUtils.mCallBackListen.getBluetoothConnectState(2);
                                if (BleUtils.mbleStateListener != null) {
                                    core.reconnectFlag = true;
                                    BleUtils.mbleStateListener.getbleConnectState(0);
                                }
                            }
                        } else {
                            if (BleUtils.mCallBackListen != null) {
                                BleUtils.mCallBackListen.getBluetoothConnectState(5);
                            }
                        }
                        core.retryCount = 0;
                    }
                } else if (core.iLaunchState == 2) {
                    if (BleUtils.mbleStateListener != null) {
                        core.reconnectFlag = true;
                        BleUtils.mbleStateListener.getbleConnectState(2);
                    }
                } else {
                    // A user disconnect relies on this callback to close the client.
                    core.close();
                    if (BleUtils.mCallBackListen != null) {
                        BleUtils.mCallBackListen.getBluetoothConnectState(0);
                    }
                }
                // Every non-OTA error path ends with connectState false, after the retry decision
                // above has read its earlier value.
                core.connectState = false;
            }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        LogPut.xrzPrint("onServicesDiscovered =status======" + status);
        // Services reach the core only on success. A failed discovery reports state 2 and leaves
        // the client open.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            core.initServices(core.getSupportedServices());
        } else {
            if (BleUtils.mCallBackListen != null) {
                BleUtils.mCallBackListen.getBluetoothConnectState(2);
            }
        }
    }
}
