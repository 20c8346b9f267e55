/*
 * Fixed UUIDs for a BLE GATT service and its write and notify characteristics, parsed once when
 * the class loads.
 */
package com.veltedor.leve.bluetooth;

import java.util.UUID;

public class BleUUID {
	/*
	 * nRF51 Service
	 */
	public static final UUID NRF51_UUID_SERVICE = UUID.fromString("00008FFF-1212-EFDE-1523-785FEABCD123");
	/*
	 * nRF51 Characteristic
	 */
	public static final UUID NRF51_UUID_CHARACTERISTIC_WRITE = UUID.fromString("00008FFA-1212-EFDE-1523-785FEABCD123");
	/**
	 * Shares the write characteristic's base, differing only in the first group.
	 */
	public static final UUID NRF51_UUID_CHARACTERISTIC_NOTIFY = UUID.fromString("00008FFB-1212-EFDE-1523-785FEABCD123");
}
