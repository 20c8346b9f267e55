/*
 * Sends byte frames over one GATT characteristic in pieces of at most 20 bytes, with one write in
 * flight at a time. write queues a copy of the frame and starts sending only when the stream is
 * not busy. sendChunk writes one piece, moves the rest of the frame to the front of buffer, and
 * arms a 10-second WriteTimeoutTask. sendNext sends that rest or the next queued frame, and it
 * clears busy once both are empty.
 */
package com.drariro.api.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

final class GattOutputStream extends OutputStream {
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	/**
	 * true from the first chunk until sendNext finds nothing left or the timeout task clears it.
	 */
	boolean busy = false;
	private int remaining;
	private byte[] chunk;
	/**
	 * Holds the unsent tail of the current frame. At 1024 bytes, frames of up to 1044 bytes fit.
	 */
	private byte[] buffer;
	private Timer timer = null;

	ArrayList<byte[]> queue = new ArrayList<byte[]>();

	@Override
	public final void write(int oneByte) {
	}

	@Override
	public final void write(byte[] buffer) throws IOException {
		super.write(buffer);
	}

	protected GattOutputStream(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		this.gatt = gatt;
		this.characteristic = characteristic;
		buffer = new byte[1024];
	}

	/**
	 * For a 45-byte frame, the first call writes 20 bytes and leaves 25 in buffer. The next call
	 * writes 20 more and moves the last 5 to the front, and the third writes those 5 and sets
	 * remaining to 0. Copying buffer onto itself works because System.arraycopy handles
	 * overlapping ranges.
	 */
	private void sendChunk(byte[] data, int length) {
		if (characteristic != null && gatt != null && data != null) {
			if (length > 20) {
				chunk = new byte[20];
				remaining = length - 20;
				System.arraycopy(data, 0, chunk, 0, 20);
				System.arraycopy(data, 20, buffer, 0, remaining);
			} else {
				chunk = new byte[length];
				remaining = 0;
				System.arraycopy(data, 0, chunk, 0, length);
			}
			busy = true;
			characteristic.setValue(chunk);
			gatt.writeCharacteristic(characteristic);
			WriteTimeoutTask task = new WriteTimeoutTask(this);
			try {
				// The previous timer is cancelled first, so only the latest chunk's timeout is
				// armed.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.schedule(task, 10000);
			} catch (Exception ex) {
			}
		}
	}

	protected final synchronized void sendNext() {
		if (remaining > 0) {
			sendChunk(buffer, remaining);
		} else {
			byte[] data = null;
			synchronized (queue) {
				if (queue.size() > 0) {
					data = queue.get(0);
					queue.remove(0);
				}
			}
			if (data != null) {
				sendChunk(data, data.length);
			} else {
				busy = false;
			}
		}
	}

	@Override
	public final synchronized void write(byte[] data, int offset, int count) {
		// 加入发送队列: a copy of the given range, so the caller may reuse its buffer
		synchronized (queue) {
			queue.add(Arrays.copyOfRange(data, offset, offset + count));
		}
		if (!busy) {
			sendNext();
		}
	}
}
