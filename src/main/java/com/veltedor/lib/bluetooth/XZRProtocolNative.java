/*
 * A single shared instance runs a command string through Runtime.exec without waiting for it or
 * reading its output; a failure to start is only logged.
 */
package com.veltedor.lib.bluetooth;

import com.veltedor.lib.utils.LogPut;

/**
 * Runs the band library's shell commands.
 */
public class XZRProtocolNative {

	private static final XZRProtocolNative instance = new XZRProtocolNative();

	public static XZRProtocolNative getInstance() {
		return instance;
	}

	public void Shell(String cmd) {
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			LogPut.xrzPrint("shell error: " + e);
		}
	}
}
