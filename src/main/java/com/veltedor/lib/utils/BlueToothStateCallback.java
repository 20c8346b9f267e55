/*
 * Single-method listener through which connection-state codes arrive as integers.
 */
package com.veltedor.lib.utils;

public interface BlueToothStateCallback {
	/**
	 * 连接状态的回调
	 */
	public void getbleConnectState(int state);
}
