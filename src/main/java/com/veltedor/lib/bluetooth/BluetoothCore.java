package com.veltedor.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.veltedor.leve.bluetooth.BleAnalyze;
import com.veltedor.leve.bluetooth.BleUUID;
import com.veltedor.leve.bluetooth.BleUtils;
import com.veltedor.lib.utils.LogPut;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * The GATT link to the band: connects, frames commands onto 8FFA and joins the frames the band
 * notifies on 8FFB.
 */
public class BluetoothCore {

	/**
	 * The standard Client Characteristic Configuration descriptor (0x2902) that turns
	 * notifications on at the band.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** Frame layout: 8A FF, length of the whole frame, head (2), 3 reserved bytes, payload, 2 trailing bytes. */
	private static final int FRAME_HEADER_SIZE = 9;
	private static final int FRAME_TRAILER_SIZE = 2;
	/**
	 * 20 bytes is the payload of the default ATT MTU of 23 less its 3-byte header.
	 */
	private static final int PACKET_SIZE = 20;

	Context context;
	public BluetoothAdapter mBluetoothAdapter;
	public BluetoothGatt mBluetoothGatt;
	BluetoothGattCallback gattCallback;
	String deviceAddress;
	public boolean connectState;
	public boolean reconnectFlag;
	/** 0 connect, 1 user disconnect, 2 automatic reconnect. */
	int iLaunchState;
	int retryCount;
	final List<byte[]> sendQueue = new ArrayList<byte[]>();
	final ExceptionHandler exceptionHandler = new ExceptionHandler();

	/**
	 * Connect, disconnect and close all run on the main thread in the order they were posted.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private BluetoothGattCharacteristic writeCharacteristic;
	private BluetoothGattCharacteristic notifyCharacteristic;

	public BluetoothCore(Context context) {
		this.context = context;
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			mBluetoothAdapter = manager.getAdapter();
		}
		gattCallback = new GattCallbackHandler(this);
	}

	/**
	 * Connects on the user's request.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		iLaunchState = 0;
		handler.post(new ConnectRunnable(this, address, mBluetoothAdapter.getRemoteDevice(address)));
		return true;
	}

	/**
	 * Reconnects after a lost link, letting Android wait for the band.
	 */
	public boolean internalInterfaceConnect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		iLaunchState = 2;
		deviceAddress = address;
		handler.post(new AutoConnectRunnable(this, mBluetoothAdapter.getRemoteDevice(address)));
		return true;
	}

	public void disconnect() {
		handler.post(new DisconnectRunnable(this));
	}

	public void close() {
		handler.post(new CloseGattRunnable(this));
	}

	/**
	 * Frames a command and writes it in pieces of at most 20 bytes. A command without its two
	 * head bytes is not sent.
	 */
	public void mergeSend(byte[] head, byte[] data) {
		// The head must be exactly two bytes; otherwise nothing is queued.
		if (head == null || head.length != 2) {
			LogPut.xrzPrint("mergeSend: no command head");
			return;
		}
		int payloadSize = data == null ? 0 : data.length;
		// A 20-byte payload gives 9 + 20 + 2 = 31, sent as pieces of 20 and 11 bytes.
		int length = FRAME_HEADER_SIZE + payloadSize + FRAME_TRAILER_SIZE;
		byte[] frame = new byte[length];
		frame[0] = (byte) 0x8A;
		frame[1] = (byte) 0xFF;
		// Big-endian and only 16 bits, so 31 is written as 00 1F. Bytes 6 to 8 and the last two
		// are left zero.
		frame[2] = (byte) (length >> 8);
		frame[3] = (byte) length;
		frame[4] = head[0];
		frame[5] = head[1];
		if (data != null) {
			System.arraycopy(data, 0, frame, FRAME_HEADER_SIZE, payloadSize);
		}
		boolean idle;
		// The queue is checked for emptiness inside the lock, so only one caller starts the write
		// chain.
		synchronized (sendQueue) {
			idle = sendQueue.isEmpty();
			for (int i = 0; i < length; i += PACKET_SIZE) {
				byte[] packet = new byte[Math.min(PACKET_SIZE, length - i)];
				System.arraycopy(frame, i, packet, 0, packet.length);
				sendQueue.add(packet);
			}
		}
		// Later packets are written from onCharacteristicWrite, one after the other.
		if (idle) {
			// The first packet stays in the queue. While it is there, the queue is not empty, so
			// later calls only append.
			writeData(sendQueue.get(0));
		}
	}

	public boolean writeData(byte[] data) {
		// Fails before initServices has found the write characteristic. Queued packets stay where
		// they are.
		if (mBluetoothGatt == null || writeCharacteristic == null) {
			LogPut.xrzPrint("writeData: not connected");
			return false;
		}
		writeCharacteristic.setValue(data);
		// Write with response, so each packet gets an onCharacteristicWrite before the next one
		// goes out.
		writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		// Returns false if another GATT operation is still pending.
		return mBluetoothGatt.writeCharacteristic(writeCharacteristic);
	}

	/**
	 * Joins notified pieces into frames by the frame's length and hands each frame to BleAnalyze.
	 */
	public void handleReceivedData(byte[] data) {
		if (data == null) {
			return;
		}
		List<byte[]> frames = new ArrayList<byte[]>();
		synchronized (received) {
			// A piece that does not continue a frame starts a new one.
			if (received.size() == 0 && (data.length < 2 || data[0] != (byte) 0x8A || data[1] != (byte) 0xFF)) {
				LogPut.xrzPrint("drop piece: " + data.length);
				return;
			}
			received.write(data, 0, data.length);
			byte[] buffer = received.toByteArray();
			int start = 0;
			// The length sits in bytes 2 and 3, so at least 4 bytes are needed to read it.
			while (buffer.length - start >= 4) {
				int length = ((buffer[start + 2] & 0xFF) << 8) | (buffer[start + 3] & 0xFF);
				// A length under 11 cannot be a frame, so everything buffered is discarded.
				if (length < FRAME_HEADER_SIZE + FRAME_TRAILER_SIZE) {
					start = buffer.length;
					break;
				}
				// A 31-byte frame arriving as 20 + 11 bytes waits here after the first piece.
				if (buffer.length - start < length) {
					break;
				}
				byte[] frame = new byte[length];
				System.arraycopy(buffer, start, frame, 0, length);
				frames.add(frame);
				start += length;
			}
			received.reset();
			// Bytes after the last whole frame are kept as the start of the next frame, without
			// checking for 8A FF.
			received.write(buffer, start, buffer.length - start);
		}
		// Frames are analysed outside the lock, so a slow analysis does not block incoming pieces.
		for (byte[] frame : frames) {
			BleAnalyze.dataAnalysis(frame);
		}
	}

	List<BluetoothGattService> getSupportedServices() {
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	/**
	 * Finds the band's service and characteristics, then finishes the connection shortly after.
	 */
	void initServices(List<BluetoothGattService> services) {
		// Reset first so a previous link's characteristics are never reused.
		writeCharacteristic = null;
		notifyCharacteristic = null;
		if (services != null) {
			for (BluetoothGattService service : services) {
				if (BleUUID.NRF51_UUID_SERVICE.equals(service.getUuid())) {
					writeCharacteristic = service.getCharacteristic(BleUUID.NRF51_UUID_CHARACTERISTIC_WRITE);
					notifyCharacteristic = service.getCharacteristic(BleUUID.NRF51_UUID_CHARACTERISTIC_NOTIFY);
				}
			}
		}
		if (writeCharacteristic == null || notifyCharacteristic == null) {
			LogPut.xrzPrint("band service not found");
			if (BleUtils.mCallBackListen != null) {
				BleUtils.mCallBackListen.getBluetoothConnectState(2);
			}
			return;
		}
		// A new link starts with no leftover packets to send and no half-joined frame.
		synchronized (sendQueue) {
			sendQueue.clear();
		}
		synchronized (received) {
			received.reset();
		}
		// Each call starts a new Timer thread. ConnectStateTask runs on it after 500 ms, not on
		// the main thread.
		new Timer().schedule(new ConnectStateTask(this), 500);
	}

	/**
	 * Turns on the band's notifications.
	 */
	void setupCharacteristics() {
		if (mBluetoothGatt == null || notifyCharacteristic == null) {
			return;
		}
		// This only enables local delivery. The band starts notifying after the descriptor write.
		mBluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
		BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Keeps the band's address for HostMonitor's reconnect.
	 */
	void saveConnectedAddress() {
		SharedPreferences.Editor editor = context.getSharedPreferences("Address", Context.MODE_PRIVATE).edit();
		editor.putString("address", deviceAddress);
		// commit() writes synchronously, blocking until the preference is stored.
		editor.commit();
	}

	/**
	 * Clears Android's cached services of the band, through the hidden BluetoothGatt.refresh.
	 */
	public boolean refreshDeviceCache(BluetoothGatt gatt) {
		if (gatt == null) {
			return false;
		}
		try {
			// refresh is hidden API. Any lookup or call failure ends in false rather than an
			// exception.
			Method refresh = gatt.getClass().getMethod("refresh");
			return (Boolean) refresh.invoke(gatt);
		} catch (Exception e) {
			LogPut.xrzPrint("refreshDeviceCache error: " + e);
			return false;
		}
	}

	/**
	 * What a failed connect does before the GATT handle is closed: stale services are cleared.
	 */
	final class ExceptionHandler {
		void bluetoothExceptionHandling() {
			refreshDeviceCache(mBluetoothGatt);
		}
	}
}
